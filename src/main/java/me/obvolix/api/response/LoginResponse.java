/*
 * Sign-in answer whose accessToken Gson fills from the JSON; the getter returns null when that key
 * is absent.
 */
package me.obvolix.api.response;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    @SerializedName("accessToken")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
