/*
 * Coordinate pair that can be passed in a Parcel: writeToParcel writes latitude and then
 * longitude, and CREATOR rebuilds an instance through the private constructor, which reads them in
 * that order.
 */
package me.obvolix.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Last known position of a lock, as the server reports it.
 */
public class Location implements Parcelable {

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {

        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    private double latitude;
    private double longitude;

    public Location() {

    }

    /**
     * Both fields are doubles, so reading them in the wrong order would raise no error but would
     * quietly swap latitude and longitude.
     */
    private Location(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }
}
