/*
 * Login response: it extends MessagePojo, so the same JSON also fills status and message, and adds
 * a token and a nested user_details object.
 */
package tech.britebex.b4u.network.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class LoginPojo extends MessagePojo {

    @JsonProperty("token")
    private String token;
    @JsonProperty("user_details")
    private UserDetails userDetails;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

    /**
     * Static nested class so Jackson can build it without an enclosing LoginPojo; it implements
     * Serializable itself so a serialized LoginPojo can carry it.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class UserDetails implements Serializable {

        /**
         * Boxed Integer, so an absent user_id stays null.
         */
        @JsonProperty("user_id")
        private Integer userId;
        @JsonProperty("contact_no")
        private String contactNo;
        @JsonProperty("name")
        private String name;

        public Integer getUserId() {
            return userId;
        }

        public void setUserId(Integer userId) {
            this.userId = userId;
        }

        public String getContactNo() {
            return contactNo;
        }

        public void setContactNo(String contactNo) {
            this.contactNo = contactNo;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
