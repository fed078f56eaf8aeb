/*
 * Kind of bike that can travel between Android components in a Parcel: writeToParcel writes the id
 * and then the name, and CREATOR rebuilds an instance through the private Parcel constructor,
 * which reads them back in that same order.
 */
package me.obvolix.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Kind of bike; the ids are the Constants.BIKE_TYPE_ values.
 */
public class BikeType implements Parcelable {

    public static final Parcelable.Creator<BikeType> CREATOR = new Parcelable.Creator<BikeType>() {

        @Override
        public BikeType createFromParcel(Parcel source) {
            return new BikeType(source);
        }

        @Override
        public BikeType[] newArray(int size) {
            return new BikeType[size];
        }
    };

    private long id;
    private String name;

    public BikeType() {

    }

    /**
     * Must read exactly what writeToParcel wrote, in the same order; swapping the two reads would
     * misread the stream.
     */
    private BikeType(Parcel in) {
        id = in.readLong();
        name = in.readString();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
    }
}
