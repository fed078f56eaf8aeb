/*
 * Parses a rent reply holding a message, the "reservation" object as RentInfo, and device and
 * hardware state codes. Only the reservation is exposed through a getter.
 */
package me.obvolix.api.response;

import com.google.gson.annotations.SerializedName;

import me.obvolix.data.RentInfo;

public class RentResponse {
    @SerializedName("message")
    private String message;
    @SerializedName("reservation")
    private RentInfo rentInfo;
    @SerializedName("deviceState")
    private int deviceState;
    @SerializedName("hardwareState")
    private int hardwareState;

    public RentInfo getRentInfo() {
        return rentInfo;
    }
}
