/*
 * Jackson-mapped city record with an id and a name; toString returns the name, so an ArrayAdapter
 * shows it as the label.
 */
package tech.britebex.b4u.network.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class City implements Serializable {

    @JsonProperty("id")
    private String id;
    @JsonProperty("city")
    private String city;

    /**
     * Jackson needs this no-argument constructor because another constructor exists.
     */
    public City() {
    }

    /**
     * Builds a city with only a name, leaving id null.
     */
    public City(String city) {
        this.city = city;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String toString() {
        return city;
    }
}
