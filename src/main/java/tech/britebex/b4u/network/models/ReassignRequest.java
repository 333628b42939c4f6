/*
 * Carries a ticket reassignment to and from JSON with Jackson. ticket_number, isDeleted,
 * reassign_status, staff_name and issue_status are written in that order, and NON_NULL drops any
 * field that is null. Each field and its getter and setter carry the same key, so the JSON names
 * come from those annotations and not from the Java property names. The two flags are boxed
 * Integer, so an unset flag stays null and is omitted rather than written as 0.
 */
package tech.britebex.b4u.network.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "ticket_number",
        "isDeleted",
        "reassign_status",
        "staff_name",
        "issue_status"
})
public class ReassignRequest implements Serializable
{

    @JsonProperty("ticket_number")
    private String ticketNumber;
    // This key is isDeleted in camel case, unlike the snake_case keys around it, and renaming it
    // changes the JSON field name.
    @JsonProperty("isDeleted")
    private Integer  isDeleted;
    @JsonProperty("reassign_status")
    private Integer reassignStatus;
    @JsonProperty("staff_name")
    private String staffName;
    @JsonProperty("issue_status")
    private String issueStatus;
    // A fixed serialVersionUID keeps Java-serialized instances compatible across builds of this
    // class.
    private final static long serialVersionUID = -6352101289050240677L;

    /**
     *
     * @return
     * The ticketNumber
     */
    @JsonProperty("ticket_number")
    public String getTicketNumber() {
        return ticketNumber;
    }

    /**
     *
     * @param ticketNumber
     * The ticket_number
     */
    @JsonProperty("ticket_number")
    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    /**
     *
     * @return
     * The isDeleted
     */
    @JsonProperty("isDeleted")
    public Integer getIsDeleted() {
        return isDeleted;
    }

    /**
     *
     * @param isDeleted
     * The isDeleted
     */
    @JsonProperty("isDeleted")
    public void setIsDeleted(Integer isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     *
     * @return
     * The reassignStatus
     */
    @JsonProperty("reassign_status")
    public Integer getReassignStatus() {
        return reassignStatus;
    }

    /**
     *
     * @param reassignStatus
     * The reassign_status
     */
    @JsonProperty("reassign_status")
    public void setReassignStatus(Integer reassignStatus) {
        this.reassignStatus = reassignStatus;
    }

    /**
     *
     * @return
     * The staffName
     */
    @JsonProperty("staff_name")
    public String getStaffName() {
        return staffName;
    }

    /**
     *
     * @param staffName
     * The staff_name
     */
    @JsonProperty("staff_name")
    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    /**
     *
     * @return
     * The issueStatus
     */
    @JsonProperty("issue_status")
    public String getIssueStatus() {
        return issueStatus;
    }

    /**
     *
     * @param issueStatus
     * The issue_status
     */
    @JsonProperty("issue_status")
    public void setIssueStatus(String issueStatus) {
        this.issueStatus = issueStatus;
    }

}
