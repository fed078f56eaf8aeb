/*
 * Request body naming the reservation to return, sent as "reservationId" with no other fields.
 */
package me.obvolix.api.request;

import com.google.gson.annotations.SerializedName;

public class ReturnRequest {
    @SerializedName("reservationId")
    private final long reservationId;

    public ReturnRequest(long reservationId) {
        this.reservationId = reservationId;
    }
}
