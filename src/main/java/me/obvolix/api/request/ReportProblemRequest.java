/*
 * Request body holding one problem description, sent under the JSON key "message".
 */
package me.obvolix.api.request;

import com.google.gson.annotations.SerializedName;

public class ReportProblemRequest {
    @SerializedName("message")
    private final String message;

    public ReportProblemRequest(String message) {
        this.message = message;
    }
}
