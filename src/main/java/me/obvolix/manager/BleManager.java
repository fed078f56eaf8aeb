/*
 * Runs timed Bluetooth LE scans and picks the platform API by version: the Lollipop scanner with a
 * ScanCallback, or the older adapter scan with a LeScanCallback. getScanCallback hands out the
 * callback kind that matches the running version, and the caller passes it to startBleScan and
 * stopBleScan. A scan ends in one of two ways. A delayed task can fire after BLE_SCAN_DURATION and
 * post BLE_SCAN_DONE, with the devices the callback collected, on the EventBus. Otherwise
 * stopBleScan ends it early and posts nothing. The isScanning flag allows one scan at a time.
 */
package me.obvolix.manager;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import me.obvolix.Constants;
import me.obvolix.ble.BleScanCallback;
import me.obvolix.ble.BleServiceResult;
import me.obvolix.ble.JBBleScanCallback;
import me.obvolix.ble.LBleScanCallback;
import me.obvolix.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public class BleManager {
	@Nullable private final BluetoothManager bluetoothManager;
	@Nullable private final BluetoothAdapter bluetoothAdapter;

	private BluetoothLeScanner bluetoothLeScanner;
	/**
	 * Created in the constructor with the current thread's Looper, so the stop tasks run on that
	 * thread and the manager must be built on a thread that has one.
	 */
	private Handler stopScanHandler;

	private Runnable scanRunnable;

	private boolean isScanning;

	public BleManager(BluetoothManager bluetoothManager, BluetoothAdapter bluetoothAdapter) {
		this.bluetoothManager = bluetoothManager;
		this.bluetoothAdapter = bluetoothAdapter;

		this.stopScanHandler = new Handler();
		this.isScanning = false;
	}

	public BleScanCallback getScanCallback() {
		if (Utils.isLollipop()) return new LBleScanCallback();
		else return new JBBleScanCallback();
	}

	@SuppressWarnings("deprecation")
	public void startBleScan(final BleScanCallback scanCallback) {
		// A start is silently ignored while Bluetooth is absent or off, or while a scan is already
		// running.
		if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() && !isScanning) {
			isScanning = true;

			if (Utils.isLollipop()) {
				if (scanCallback instanceof ScanCallback) {
					bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();

					scanRunnable = new Runnable() {
						@Override
						@TargetApi(Build.VERSION_CODES.LOLLIPOP)
						public void run() {
							isScanning = false;
							// The scanner throws once Bluetooth is off, and the scan ended with it.
							if (bluetoothAdapter.isEnabled()) bluetoothLeScanner.stopScan((ScanCallback) scanCallback);
							EventBus.getDefault().post(new BleServiceResult(BleServiceResult.BLE_SCAN_DONE, scanCallback.getDevicesList()));
						}
					};

					// The stop task is queued before the scan starts so that the scan is bounded
					// by BLE_SCAN_DURATION.
					stopScanHandler.postDelayed(scanRunnable, Constants.BLE_SCAN_DURATION);

					ScanSettings.Builder builder = new ScanSettings.Builder();
					builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
					if (Utils.isMarshmallow()) builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
					// An empty filter list means no filtering, so every advertising device reaches
					// the callback.
					bluetoothLeScanner.startScan(new ArrayList<ScanFilter>(), builder.build(), (ScanCallback) scanCallback);
				} else {
					throw new IllegalArgumentException("Invalid callback parameter");
				}
			} else {
				if (scanCallback instanceof BluetoothAdapter.LeScanCallback) {
					scanRunnable = new Runnable() {
						@Override
						@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
						public void run() {
							isScanning = false;
							bluetoothAdapter.stopLeScan((BluetoothAdapter.LeScanCallback) scanCallback);
							EventBus.getDefault().post(new BleServiceResult(BleServiceResult.BLE_SCAN_DONE, scanCallback.getDevicesList()));
						}
					};

					stopScanHandler.postDelayed(scanRunnable, Constants.BLE_SCAN_DURATION);

					bluetoothAdapter.startLeScan((BluetoothAdapter.LeScanCallback) scanCallback);
				} else {
					throw new IllegalArgumentException("Invalid callback parameter");
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void stopBleScan(final BleScanCallback scanCallback) {
		if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() && isScanning) {
			isScanning = false;
			// Removing the pending stop task keeps a manual stop from later posting BLE_SCAN_DONE
			// or stopping a newer scan.
			if (stopScanHandler != null && scanRunnable != null) stopScanHandler.removeCallbacks(scanRunnable);

			if (Utils.isLollipop()) {
				if (bluetoothLeScanner != null) bluetoothLeScanner.stopScan((ScanCallback) scanCallback);
			} else {
				bluetoothAdapter.stopLeScan((BluetoothAdapter.LeScanCallback) scanCallback);
			}
		}
	}

	@Nullable
	public BluetoothDevice getDeviceFromMac(@Nullable final String deviceAddress) {
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) return null;
		// Rejects malformed or null addresses before getRemoteDevice, which throws on an invalid
		// address.
		if (!BluetoothAdapter.checkBluetoothAddress(deviceAddress)) return null;

		return bluetoothAdapter.getRemoteDevice(deviceAddress);
	}
}
