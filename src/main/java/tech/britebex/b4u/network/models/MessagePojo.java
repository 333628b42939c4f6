/*
 * Common response of status and message; LoginPojo extends it, and every ApiSocket write call
 * answers with it.
 */
package tech.britebex.b4u.network.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class MessagePojo implements Serializable {

    /**
     * Boxed Integer: an absent status stays null, not 0.
     */
    @JsonProperty("status")
    private Integer status;
    @JsonProperty("message")
    private String message;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
