/*
 * Maps an issue type to and from JSON with Jackson, using the keys issue_type_id and
 * issue_type_name in that order and leaving out null fields. toString returns only the name, so
 * the object appears as its name wherever it is turned into text.
 */
package tech.britebex.b4u.network.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "issue_type_id",
        "issue_type_name"
})
public class IssueType implements Serializable {

    // A fixed serialVersionUID keeps Java-serialized instances readable while the class stays
    // compatible.
    private final static long serialVersionUID = 788450540631736041L;
    @JsonProperty("issue_type_id")
    private String issueTypeId;
    @JsonProperty("issue_type_name")
    private String issueTypeName;

    public IssueType() {
    }

    // Sets only the name, so the id stays null and NON_NULL leaves it out of written JSON.
    public IssueType(String issueTypeName) {
        super();
        this.issueTypeName = issueTypeName;
    }

    @JsonProperty("issue_type_id")
    public String getIssueTypeId() {
        return issueTypeId;
    }

    @JsonProperty("issue_type_id")
    public void setIssueTypeId(String issueTypeId) {
        this.issueTypeId = issueTypeId;
    }

    @JsonProperty("issue_type_name")
    public String getIssueTypeName() {
        return issueTypeName;
    }

    @JsonProperty("issue_type_name")
    public void setIssueTypeName(String issueTypeName) {
        this.issueTypeName = issueTypeName;
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return  issueTypeName ;
    }


}
