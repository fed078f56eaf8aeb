/*
 * Docking station with a name, an address, a pin title and coordinates, passed between components
 * as a Parcel and compared by value. writeToParcel and the private Parcel constructor keep one
 * field order: the three strings, then latitude, then longitude. equals and hashCode both take in
 * all five fields.
 */
package me.obvolix.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

/**
 * A docking station. Two stations are equal when all their fields are.
 */
public class Station implements Parcelable {

    public static final Parcelable.Creator<Station> CREATOR = new Parcelable.Creator<Station>() {

        @Override
        public Station createFromParcel(Parcel source) {
            return new Station(source);
        }

        @Override
        public Station[] newArray(int size) {
            return new Station[size];
        }
    };

    private String name;
    private String address;
    private String pinTitle;
    private double latitude;
    private double longitude;

    public Station() {

    }

    private Station(Parcel in) {
        name = in.readString();
        address = in.readString();
        pinTitle = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPinTitle() {
        return pinTitle;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Builds a new LatLng from the stored coordinates on every call.
     */
    public LatLng getLocation() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Station)) return false;
        Station other = (Station) o;
        // The strings go through equal, so a station with a null name, address or pin title can be
        // compared without throwing.
        return latitude == other.latitude && longitude == other.longitude
                && equal(name, other.name) && equal(address, other.address) && equal(pinTitle, other.pinTitle);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode boxes the two doubles and combines the hashes of the five values in
        // order; a null string counts as 0.
        return Arrays.hashCode(new Object[]{name, address, pinTitle, latitude, longitude});
    }

    private static boolean equal(Object a, Object b) {
        // Two nulls are equal; a null against a non-null value is not.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(pinTitle);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }
}
