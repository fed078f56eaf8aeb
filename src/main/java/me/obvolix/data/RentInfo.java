/*
 * Reservation data that can cross Android components in a Parcel, and that reports how long the
 * ride has lasted. The id, both DateTimes and the distance are written and read back in one fixed
 * order. The DateTimes go through Java serialization, so a null end time comes back as null.
 */
package me.obvolix.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

/**
 * One reservation. It runs from startTime until endTime, or until now while the bike is out.
 */
public class RentInfo implements Parcelable {

    public static final Parcelable.Creator<RentInfo> CREATOR = new Parcelable.Creator<RentInfo>() {

        @Override
        public RentInfo createFromParcel(Parcel source) {
            return new RentInfo(source);
        }

        @Override
        public RentInfo[] newArray(int size) {
            return new RentInfo[size];
        }
    };

    private long id;
    private DateTime startTime;
    private DateTime endTime;
    private double distance;

    public RentInfo() {

    }

    private RentInfo(Parcel in) {
        id = in.readLong();
        startTime = (DateTime) in.readSerializable();
        endTime = (DateTime) in.readSerializable();
        distance = in.readDouble();
    }

    public long getId() {
        return id;
    }

    /**
     * Milliseconds ridden. It is negative while the server's start time lies ahead of this clock.
     */
    public long getDuration() {
        // With no start time there is nothing to measure, so the duration is zero rather than a
        // NullPointerException.
        if (startTime == null) return 0;
        DateTime end = endTime != null ? endTime : DateTime.now();
        // Example: a start of 10:00:00 and an end of 10:30:00 give 1,800,000 ms; with no end time,
        // the same start measured at 10:05:00 gives 300,000.
        return end.getMillis() - startTime.getMillis();
    }

    public double getDistance() {
        return distance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeSerializable(startTime);
        dest.writeSerializable(endTime);
        dest.writeDouble(distance);
    }
}
