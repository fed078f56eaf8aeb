/*
 * Maps the "message" key of a registration reply; the field has no getter, so this class does not
 * expose it.
 */
package me.obvolix.api.response;

import com.google.gson.annotations.SerializedName;

public class RegisterResponse {
    @SerializedName("message")
    private String message;
}
