/*
 * Parses the reply for a rented bike, mapping the "lock" object onto Bike and "lastLocation" onto
 * Location. Each is returned by its getter and stays null when its key is absent.
 */
package me.obvolix.api.response;

import com.google.gson.annotations.SerializedName;

import me.obvolix.data.Bike;
import me.obvolix.data.Location;

public class RentedResponse {
    @SerializedName("lock")
    private Bike bike;
    @SerializedName("lastLocation")
    private Location location;

    public Bike getBike() {
        return bike;
    }

    public Location getLocation() {
        return location;
    }
}
