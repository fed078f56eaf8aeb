/*
 * Registration body carrying email, password and phone under JSON keys of the same names; only the
 * password has a getter.
 */
package me.obvolix.api.request;

import com.google.gson.annotations.SerializedName;

public class RegisterRequest {
    @SerializedName("email")
    private final String email;
    @SerializedName("password")
    private final CharSequence password;
    @SerializedName("phone")
    private final String phone;

    public RegisterRequest(String email, CharSequence password, String phone) {
        this.email = email;
        this.password = password;
        this.phone = phone;
    }

    public CharSequence getPassword() {
        return password;
    }
}
