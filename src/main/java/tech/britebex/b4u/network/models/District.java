/*
 * Jackson-mapped district with an id, a name and its cities; it is Serializable, as are its
 * cities, so whole lists can travel in a Bundle.
 */
package tech.britebex.b4u.network.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class District implements Serializable {

    @JsonProperty("id")
    private String id;
    @JsonProperty("district")
    private String district;
    /**
     * Stays null when the JSON has no cities key.
     */
    @JsonProperty("cities")
    private List<City> cities;

    public District() {
    }

    /**
     * Name-only entry; id and cities stay null.
     */
    public District(String district) {
        this.district = district;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }

    /**
     * The name doubles as the ArrayAdapter label through toString.
     */
    @Override
    public String toString() {
        return district;
    }
}
