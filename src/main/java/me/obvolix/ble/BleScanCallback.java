/*
 * Gives scan callbacks one method through which callers read the devices found so far.
 */
package me.obvolix.ble;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface BleScanCallback {
    List<BluetoothDevice> getDevicesList();
}
