/*
 * Holds the message text of a logout reply; it has no setter, so only reflective deserialization
 * fills it.
 */
package me.obvolix.api.request;

public class LogoutResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
