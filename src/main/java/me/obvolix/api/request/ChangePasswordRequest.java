/*
 * Request body for a password change; Gson writes the two fields under the keys oldPassword and
 * newPassword, and neither changes after construction.
 */
package me.obvolix.api.request;

import com.google.gson.annotations.SerializedName;

public class ChangePasswordRequest {
    @SerializedName("oldPassword")
    private final String oldPassword;
    @SerializedName("newPassword")
    private final String newPassword;

    public ChangePasswordRequest(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
