/*
 * Stand-in for a bike's Bluetooth lock, a device that can't be had. Brought in range of the phone,
 * it advertises its MAC address every second through Robolectric's Bluetooth shadows: its scan
 * result is added to the phone's scanner, and handed to each scan that runs, as the radio would.
 * (ShadowBluetoothLeScanner hands stored results only to scans that have a matching filter; the
 * app scans without filters, which on a phone reports every lock around.)
 */
package bikelock;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

public class BikeLock {
    private static final long ADVERTISING_INTERVAL_MS = 1000;

    private final String mac;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothLeScanner scanner;
    private ScanResult advertisement;

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            for (ScanCallback scan : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
                scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
            }
            handler.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    public BikeLock(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public void comeIntoRange(BluetoothAdapter adapter) {
        advertisement = new ScanResult(adapter.getRemoteDevice(mac), null, -60, SystemClock.elapsedRealtimeNanos());
        scanner = adapter.getBluetoothLeScanner();
        shadowOf(scanner).addScanResult(advertisement);
        handler.post(advertise);
    }

    public void leaveRange() {
        handler.removeCallbacks(advertise);
    }
}
