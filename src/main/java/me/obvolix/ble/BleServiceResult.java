/*
 * Pairs an event code (scan done, connected, disconnected, data, error) with an untyped payload,
 * so one object type carries any outcome.
 */
package me.obvolix.ble;

public class BleServiceResult {
    public static final int BLE_SCAN_DONE = 1;
    public static final int BLE_CONNECTED = 2;
    public static final int BLE_DISCONNECTED = 3;
    public static final int BLE_DATA_RECEIVED = 4;
    public static final int BLE_ERROR_RECEIVED = 5;

    int result;
    /**
     * Untyped, so a reader must cast it to whatever type the sender stored.
     */
    Object value;

    public BleServiceResult(int result, Object value) {
        this.result = result;
        this.value = value;
    }

    public int getResult() {
        return result;
    }

    public Object getValue() {
        return value;
    }
}
