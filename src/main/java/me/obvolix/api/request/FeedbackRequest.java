/*
 * Request body carrying a reservation id, a numeric rating and free-text feedback. The rating is
 * sent under the JSON key "star", even though the field is named rate.
 */
package me.obvolix.api.request;

import com.google.gson.annotations.SerializedName;

public class FeedbackRequest {
    @SerializedName("reservationId")
    private long reservationId;
    @SerializedName("star")
    private int rate;
    @SerializedName("feedback")
    private String feedback;

    public FeedbackRequest(long reservationId, int rate, String feedback) {
        this.reservationId = reservationId;
        this.rate = rate;
        this.feedback = feedback;
    }
}
