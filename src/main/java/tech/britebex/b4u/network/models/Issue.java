/*
 * One ticket as the backend sends it: Jackson fills each field from the snake_case key on its
 * annotation, with every value kept as a String except the numeric id. It is Serializable so a
 * whole Issue can be placed in a Bundle, as TrackDetailsFragment reads it, and with NON_NULL
 * Jackson leaves null fields out when writing it.
 */
package tech.britebex.b4u.network.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Issue implements Serializable {

    /**
     * Boxed Integer, so a missing id stays null rather than becoming 0.
     */
    @JsonProperty("id")
    private Integer id;
    @JsonProperty("ticket_number")
    private String ticketNumber;
    @JsonProperty("client_name")
    private String clientName;
    @JsonProperty("contact_no")
    private String contactNo;
    @JsonProperty("street")
    private String street;
    /**
     * city and street are what the details screen joins into its Location line, skipping whichever
     * is null.
     */
    @JsonProperty("city")
    private String city;
    @JsonProperty("details")
    private String details;
    /**
     * Two fields from two keys, issue_type and issue_type_name; the details screen prints only the
     * latter.
     */
    @JsonProperty("issue_type")
    private String issueType;
    @JsonProperty("issue_type_name")
    private String issueTypeName;
    /**
     * created_at and due_date are plain strings; nothing here parses or checks their format.
     */
    @JsonProperty("created_at")
    private String createdAt;
    @JsonProperty("due_date")
    private String dueDate;
    /**
     * Shown verbatim on the details screen; a missing status prints as "null" there.
     */
    @JsonProperty("status")
    private String status;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getIssueType() {
        return issueType;
    }

    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }

    public String getIssueTypeName() {
        return issueTypeName;
    }

    public void setIssueTypeName(String issueTypeName) {
        this.issueTypeName = issueTypeName;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
