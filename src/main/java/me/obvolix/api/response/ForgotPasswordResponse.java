/*
 * Holds a forgot-password reply message; it has no setter, so only reflective deserialization
 * fills it.
 */
package me.obvolix.api.response;

public class ForgotPasswordResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
