/*
 * Collects devices from the API 21 ScanCallback scanner into a list read through getDevicesList.
 * It takes the device out of each ScanResult.
 */
package me.obvolix.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import me.obvolix.utils.Utils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LBleScanCallback extends ScanCallback implements BleScanCallback {

    private List<BluetoothDevice> devices = new ArrayList<>();

    /**
     * Only single results are gathered; batched results go to onBatchScanResults, which this class
     * does not override.
     */
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        Utils.addDevice(devices, result.getDevice());
    }

    /**
     * Failures are dropped, so the list keeps whatever was found before.
     */
    @Override
    public void onScanFailed(int errorCode) {
    }

    @Override
    public List<BluetoothDevice> getDevicesList() {
        // Returns the live list itself, so it keeps growing while the scan runs.
        return devices;
    }
}
