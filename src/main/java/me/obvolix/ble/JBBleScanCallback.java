/*
 * Collects devices reported by the older LeScanCallback scan API, available from API 18, into a
 * list that callers read through getDevicesList.
 */
package me.obvolix.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import me.obvolix.utils.Utils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class JBBleScanCallback implements BleScanCallback, BluetoothAdapter.LeScanCallback {
    private List<BluetoothDevice> devices = new ArrayList<>();

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        // Signal strength and the scan record are ignored; whether a device already in the list is
        // added again is left to Utils.addDevice.
        Utils.addDevice(devices, bluetoothDevice);
    }

    @Override
    public List<BluetoothDevice> getDevicesList() {
        // Returns the live list, not a copy, so later scan results show up in it.
        return devices;
    }
}
