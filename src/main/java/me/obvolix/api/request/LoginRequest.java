/*
 * Request body for signing in; Gson sends the e-mail and password exactly as given, under the keys
 * email and password.
 */
package me.obvolix.api.request;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {
    @SerializedName("email")
    private final String email;
    @SerializedName("password")
    private final String password;

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
