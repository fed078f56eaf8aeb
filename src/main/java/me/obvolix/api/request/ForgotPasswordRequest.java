/*
 * Request body that carries one e-mail address, which Gson sends under the key email.
 */
package me.obvolix.api.request;

import com.google.gson.annotations.SerializedName;

public class ForgotPasswordRequest {
    @SerializedName("email")
    private final String email;

    public ForgotPasswordRequest(String email) {
        this.email = email;
    }
}
