/*
 * Track response: the tickets matching a search key, as a list of Issue under the key issues;
 * being Serializable, the list or an entry can go in a Bundle.
 */
package tech.britebex.b4u.network.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class TrackPojo implements Serializable {

    // null when the search key matched no ticket
    @JsonProperty("issues")
    private List<Issue> issues;

    public List<Issue> getIssues() {
        return issues;
    }

    public void setIssues(List<Issue> issues) {
        this.issues = issues;
    }
}
