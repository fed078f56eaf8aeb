/*
 * Stand-in for a bike's Bluetooth lock, a device that can't be had. Brought in range of the phone,
 * it advertises its MAC address every second through Robolectric's Bluetooth shadows: its scan
 * result is added to the phone's scanner, and handed to each scan that runs, as the radio would.
 * (ShadowBluetoothLeScanner hands stored results only to scans that have a matching filter; the
 * app scans without filters, which on a phone reports every lock around.)
 *
 * A phone that connects finds its UART service: commands "#" + password + command + parameter
 * + "\n" are written to RX, and the lock answers "$" + command + data on TX once notifications are
 * on. It keeps its own state: rented, locked, alarms, cargo. closeByHand() and dock() do what the
 * rider does to the physical lock, which then notifies "$LS" and "$LC".
 */
package bikelock;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class BikeLock {
    public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final long ADVERTISING_INTERVAL_MS = 1000;
    /** How long the lock takes to connect, and to answer a command. */
    private static final long CONNECT_MS = 500;
    private static final long ANSWER_MS = 100;

    private final String mac;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    private String password = "123ABC";
    private boolean answering = true;
    private BluetoothLeScanner scanner;
    private ScanResult advertisement;
    private BluetoothDevice device;

    private boolean rented;
    private boolean locked = true;
    private boolean docked = true;
    private boolean alarms;
    private boolean cargoOpen;

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic tx;
    private boolean notifying;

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
        device = adapter.getRemoteDevice(mac);
        // This result is built once, with no scan record, a fixed RSSI of -60 and one timestamp,
        // and the same object goes to every scan; on Android each received advertisement gives a
        // result with its own timestamp and the advertised scan record.
        advertisement = new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos());
        scanner = adapter.getBluetoothLeScanner();
        shadowOf(scanner).addScanResult(advertisement);
        shadowOf(device).setGattConnectionInterceptor(new org.robolectric.shadows.ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(final BluetoothGatt connection) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        accept(connection);
                    }
                }, CONNECT_MS);
            }
        });
        handler.post(advertise);
    }

    public void leaveRange() {
        handler.removeCallbacksAndMessages(null);
        if (device != null) shadowOf(device).setGattConnectionInterceptor(null);
    }

    /* What the rider does, and what a run or a test looks at. */

    /** The rider closes the lock by hand. */
    public void closeByHand() {
        locked = true;
        notifyPhone("$LS");
    }

    /** The rider docks the bike at a station: the lock closes and the bike is free again. */
    public void dock() {
        locked = true;
        docked = true;
        rented = false;
        notifyPhone("$LC");
    }

    /** The lock stops answering commands, as a lock whose firmware hangs. */
    public void stopAnswering() {
        answering = false;
    }

    public void setRented(boolean rented) {
        this.rented = rented;
        docked = !rented;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean areAlarmsOn() {
        return alarms;
    }

    public boolean isCargoOpen() {
        return cargoOpen;
    }

    /** The commands received, without password and line end: "S", "B", "U", ... */
    public List<String> getCommands() {
        return new ArrayList<>(commands);
    }

    /* GATT */

    private void accept(BluetoothGatt connection) {
        gatt = connection;
        app = shadowOf(connection).getGattCallback();
        notifying = false;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        tx = new BluetoothGattCharacteristic(TX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(rx);
        service.addCharacteristic(tx);
        shadowOf(connection).addDiscoverableService(service);
        shadowOf(connection).allowCharacteristicNotification(tx);
        // The lock sits between the phone's GATT and the app's callback, to see what is written.
        // The app hears of each step later, as from the phone's Bluetooth stack.
        shadowOf(connection).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
                later(new Runnable() {
                    @Override
                    public void run() {
                        app.onConnectionStateChange(g, status, newState);
                    }
                });
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt g, final int status) {
                later(new Runnable() {
                    @Override
                    public void run() {
                        app.onServicesDiscovered(g, status);
                    }
                });
            }

            @Override
            public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
                if (CCCD.equals(descriptor.getUuid())) {
                    notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
                later(new Runnable() {
                    @Override
                    public void run() {
                        app.onDescriptorWrite(g, descriptor, status);
                    }
                });
            }

            @Override
            public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic characteristic, final int status) {
                if (RX.equals(characteristic.getUuid())) {
                    receive(new String(characteristic.getValue(), StandardCharsets.UTF_8));
                }
                later(new Runnable() {
                    @Override
                    public void run() {
                        app.onCharacteristicWrite(g, characteristic, status);
                    }
                });
            }
        });
        connection.connect();
    }

    private void receive(String packet) {
        String prefix = "#" + password;
        if (!packet.startsWith(prefix) || !packet.endsWith("\n") || packet.length() < prefix.length() + 2) return;
        char command = packet.charAt(prefix.length());
        String parameter = packet.substring(prefix.length() + 1, packet.length() - 1);
        commands.add(command + parameter);
        if (!answering) return;
        switch (command) {
            case 'S':
                notifyPhone("$S" + (rented ? 'R' : 'I') + (!locked ? 'U' : docked ? 'C' : 'S') + "090" + (alarms ? '3' : '0'));
                break;
            case 'B':
            case 'T':
                notifyPhone("$" + command);
                break;
            case 'U':
                locked = false;
                docked = false;
                rented = true;
                notifyPhone("$U");
                break;
            case 'A':
                alarms = true;
                notifyPhone("$A00");
                break;
            case 'D':
                alarms = false;
                notifyPhone("$D");
                break;
            case 'O':
                cargoOpen = true;
                notifyPhone("$O");
                break;
            case 'P':
                password = parameter;
                notifyPhone("$P");
                break;
        }
    }

    private void later(Runnable callback) {
        handler.post(callback);
    }

    /** Sends a notification on TX, a moment later, while the phone listens. */
    private void notifyPhone(final String message) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gatt == null || !notifying || !shadowOf(gatt).isConnected()) return;
                tx.setValue(message.getBytes(StandardCharsets.UTF_8));
                app.onCharacteristicChanged(gatt, tx);
            }
        }, ANSWER_MS);
    }
}
