/*
 * Holds one bike and its lock as a single record: lock identity and state, bike details, its
 * current reservation and station, alarm data and local flags. It is filled by JSON parsing, where
 * the "reservation" key maps onto rentInfo, and through its setters. It implements Parcelable so
 * it can be passed between Android components. writeToParcel and the private Parcel constructor
 * must handle the same fields in the same order, and CREATOR is the entry point Android uses to
 * rebuild a bike.
 */
package me.obvolix.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Bike implements Parcelable {

    /**
     * Android looks up this static field by name to recreate bikes from a parcel; both methods
     * simply delegate.
     */
    public static final Parcelable.Creator<Bike> CREATOR = new Parcelable.Creator<Bike>() {

        @Override
        public Bike createFromParcel(Parcel source) {
            return new Bike(source);
        }

        @Override
        public Bike[] newArray(int size) {
            return new Bike[size];
        }
    };

    private long lockId;
    private String lockMac;
    private int deviceState;
    private int hardwareState;
    private int battery;
    private int range;

    private long bikeId;
    private String name;
    private String serialNumber;
    private int gears;
    private BikeType bikeType;
    private String image;

    @SerializedName("reservation")
    private RentInfo rentInfo;

    private Station station;

    private int alarm;

    private String imei;

    /**
     * These flags start false for any Bike built by the no-arg constructor; the Parcel constructor
     * overwrites them.
     */
    private boolean isRented = false;
    private boolean needReturn = false;

    private boolean alarmsEnabled = false;

    /**
     * Leaves every field at its default, for JSON parsing or for callers that fill the bike
     * through setters.
     */
    public Bike() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must be added at
     * the same spot in both methods, or every later value is read from the wrong bytes.
     */
    private Bike(Parcel in) {
        lockId = in.readLong();
        lockMac = in.readString();
        deviceState = in.readInt();
        hardwareState = in.readInt();
        battery = in.readInt();
        range = in.readInt();

        bikeId = in.readLong();
        name = in.readString();
        serialNumber = in.readString();
        gears = in.readInt();
        // Nested parcelables need their own class loader to be found; a null written on the other
        // side comes back as null.
        bikeType = in.readParcelable(BikeType.class.getClassLoader());
        image = in.readString();

        rentInfo = in.readParcelable(RentInfo.class.getClassLoader());

        station = in.readParcelable(Station.class.getClassLoader());

        alarm = in.readInt();

        // Only a byte of 1 reads as true; writeToParcel writes only 1 or 0.
        isRented = in.readByte() == 1;
        needReturn = in.readByte() == 1;
        alarmsEnabled = in.readByte() == 1;

        // imei comes last on both sides, after the three flag bytes.
        imei = in.readString();
    }

    public long getLockId() {
        return lockId;
    }

    public void setLockId(long lockId) {
        this.lockId = lockId;
    }

    public String getLockMac() {
        return lockMac;
    }

    public void setLockMac(String lockMac) {
        this.lockMac = lockMac;
    }

    public int getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(int deviceState) {
        this.deviceState = deviceState;
    }

    public int getHardwareState() {
        return hardwareState;
    }

    public void setHardwareState(int hardwareState) {
        this.hardwareState = hardwareState;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getRange() {
        return range;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public long getBikeId() {
        return bikeId;
    }

    public void setBikeId(long bikeId) {
        this.bikeId = bikeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getGears() {
        return gears;
    }

    public void setGears(int gears) {
        this.gears = gears;
    }

    public BikeType getBikeType() {
        return bikeType;
    }

    public void setBikeType(BikeType bikeType) {
        this.bikeType = bikeType;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public RentInfo getRentInfo() {
        return rentInfo;
    }

    public void setRentInfo(RentInfo rentInfo) {
        this.rentInfo = rentInfo;
    }

    public Station getStation() {
        return station;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    public int getAlarm() {
        return alarm;
    }

    public void setAlarm(int alarm) {
        this.alarm = alarm;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public boolean isRented() {
        return isRented;
    }

    public void setRented(boolean rented) {
        isRented = rented;
    }

    public boolean needReturn() {
        return needReturn;
    }

    public void setNeedReturn(boolean needReturn) {
        this.needReturn = needReturn;
    }

    public boolean areAlarmsEnabled() {
        return alarmsEnabled;
    }

    public void setAlarmsEnabled(boolean alarmsEnabled) {
        this.alarmsEnabled = alarmsEnabled;
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel layout that the private constructor reads back.
        dest.writeLong(lockId);
        dest.writeString(lockMac);
        dest.writeInt(deviceState);
        dest.writeInt(hardwareState);
        dest.writeInt(battery);
        dest.writeInt(range);

        dest.writeLong(bikeId);
        dest.writeString(name);
        dest.writeString(serialNumber);
        dest.writeInt(gears);
        // Nested writes are passed flags 0, not the incoming flags.
        dest.writeParcelable(bikeType, 0);
        dest.writeString(image);

        dest.writeParcelable(rentInfo, 0);

        dest.writeParcelable(station, 0);

        dest.writeInt(alarm);

        // Each boolean goes out as one byte, because the constructor reads it back with readByte.
        dest.writeByte((byte)(isRented ? 1 : 0));
        dest.writeByte((byte)(needReturn ? 1 : 0));
        dest.writeByte((byte)(alarmsEnabled ? 1 : 0));

        dest.writeString(imei);
    }
}
