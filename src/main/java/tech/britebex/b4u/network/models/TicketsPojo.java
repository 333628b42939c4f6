/*
 * Tickets response holding two lists, issues and reassign_requests; either stays null if its key
 * is absent, since Jackson sets only the keys present.
 */
package tech.britebex.b4u.network.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class TicketsPojo implements Serializable {

    @JsonProperty("issues")
    private List<Issue> issues;
    /**
     * ReassignRequest elements must be Serializable too for this object to be serialized whole.
     */
    @JsonProperty("reassign_requests")
    private List<ReassignRequest> reassignRequests;

    public List<Issue> getIssues() {
        return issues;
    }

    public void setIssues(List<Issue> issues) {
        this.issues = issues;
    }

    public List<ReassignRequest> getReassignRequests() {
        return reassignRequests;
    }

    public void setReassignRequests(List<ReassignRequest> reassignRequests) {
        this.reassignRequests = reassignRequests;
    }
}
