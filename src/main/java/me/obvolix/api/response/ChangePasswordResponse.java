/*
 * Holds a password-change reply message; it has no setter, so only reflective deserialization
 * fills it.
 */
package me.obvolix.api.response;

public class ChangePasswordResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
