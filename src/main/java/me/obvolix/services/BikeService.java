/*
 * Android service that keeps one BLE GATT connection to a bike, sends text commands to it, and
 * relays replies and connection changes to the rest of the app as BleServiceResult events on the
 * default EventBus. A caller binds through LocalBinder and calls connect with a MAC address. The
 * GATT callback then runs a fixed chain: a connected link starts service discovery, a successful
 * discovery turns on TX notifications, and the descriptor write that follows posts BLE_CONNECTED.
 * Commands are written to the RX characteristic through sendCommand, and TX notifications come
 * back as events. The gatt field is shared by all of these steps.
 */
package me.obvolix.services;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.UUID;

import me.obvolix.Constants;
import me.obvolix.ble.BleServiceResult;
import me.obvolix.manager.BleManager;
import me.obvolix.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public class BikeService extends Service {

    /**
     * Descriptor of the TX characteristic that enableNotifications writes to.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * getCharacteristic searches only this service, for both RX and TX.
     */
    private static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID RX_CHARACTERISTIC_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * onCharacteristicChanged ignores notifications from any other characteristic.
     */
    private static final UUID TX_CHARACTERISTIC_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private final BluetoothGattCallback gattCallback;
    /**
     * Null until a connect finds the device, and replaced by each later connect that finds one.
     */
    private BluetoothGatt gatt;
    private final IBinder binder = new LocalBinder();
    private final BleManager bleManager;

    /**
     * Leaves bleManager and gattCallback null, so connect on an instance built this way returns
     * false.
     */
    public BikeService() {
        gattCallback = null;
        bleManager = null;
    }

    public BikeService(BleManager bleManager) {
        this.gattCallback = getGattCallback();
        this.bleManager = bleManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (gatt != null) {
            gatt.close();
        }
        super.onDestroy();

    }

    public void stopService() {
        if (gatt != null) {
            gatt.close();
        }
        stopSelf();
    }

    /**
     * @param macAddress
     * @return true if the device exists, the connect was
     * initiated successfully
     * Initializes a connection to the bike via Gatt
     */
    public boolean connect(@Nullable String macAddress) {
        boolean success = false;

        if (bleManager != null) {
            BluetoothDevice bleDevice = bleManager.getDeviceFromMac(macAddress);
            if (bleDevice != null) {
                // Any earlier connection is dropped and closed first, so the service holds at most
                // one GATT client.
                if (gatt != null) {
                    gatt.disconnect();
                    gatt.close();
                }
                // When Utils.isMarshmallow is true, the overload taking TRANSPORT_AUTO is used;
                // autoConnect false makes a direct connect attempt.
                if (Utils.isMarshmallow()) {
                    gatt = bleDevice.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_AUTO);
                } else {
                    gatt = bleDevice.connectGatt(this, false, gattCallback);
                }
                // True only means the attempt started; the result arrives in
                // onConnectionStateChange.
                success = true;
            }
        }
        return success;
    }

    /**
     * Drops the link but keeps the client open; the disconnect that follows posts BLE_DISCONNECTED
     * from the callback.
     */
    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /**
     * Returns false when there is no connection or discovery has not found the RX service; true
     * only means the write was started.
     */
    public boolean sendCommand(@NonNull String command) {
        return writeRXCharacteristic(command);
    }

    private boolean writeRXCharacteristic(@NonNull String data) {
        boolean success = false;
        BluetoothGattCharacteristic characteristic = getCharacteristic(RX_CHARACTERISTIC_UUID);
        if (characteristic != null) {
            characteristic.setValue(data.getBytes());
            success = gatt.writeCharacteristic(characteristic);
        }
        return success;
    }

    private BluetoothGattCharacteristic getCharacteristic(@NonNull UUID uuid) {
        BluetoothGattCharacteristic characteristic = null;
        if (gatt != null) {
            BluetoothGattService rxService = gatt.getService(RX_SERVICE_UUID);
            if (rxService != null) {
                characteristic = rxService.getCharacteristic(uuid);
            }
        }
        return characteristic;
    }

    /**
     * setCharacteristicNotification only enables local delivery to onCharacteristicChanged, and
     * the descriptor write asks the bike to send notifications. Returns true only when both calls
     * succeed.
     */
    private boolean enableNotifications() {
        boolean success = false;
        BluetoothGattCharacteristic characteristic = getCharacteristic(TX_CHARACTERISTIC_UUID);
        if (characteristic != null) {
            success = gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            success &= gatt.writeDescriptor(descriptor);
        }
        return success;
    }

    private void discoverServices() {
        if (gatt != null) {
            gatt.discoverServices();
        }
    }

    private BluetoothGattCallback getGattCallback() {
        return new BluetoothGattCallback() {
            //Callback implementation


            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                // Discovery starts once the link is up, because getCharacteristic finds nothing
                // until discovery has ended.
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    discoverServices();
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                    EventBus.getDefault().post(new BleServiceResult(BleServiceResult.BLE_DISCONNECTED, null));
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    boolean notificationsEnabled = enableNotifications();
                    if (!notificationsEnabled) {
                        //TODO improve strategy
                        //retry
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // Text containing BLE_RESP_START is posted as data, text containing BLE_CMD_START
                // is dropped, and anything else is posted as an error. A value that holds both
                // markers counts as data, because that check comes first.
                if (TX_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                    String response = new String(characteristic.getValue(), Constants.CHARSET);
                    if (response.contains(Constants.BLE_RESP_START)) {
                        EventBus.getDefault().post(new BleServiceResult(BleServiceResult.BLE_DATA_RECEIVED, response));
                    } else if (!response.contains(Constants.BLE_CMD_START)) {
                        EventBus.getDefault().post(new BleServiceResult(BleServiceResult.BLE_ERROR_RECEIVED, response));
                    }
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                // This is the last step of setup: any descriptor write, whatever its status, posts
                // BLE_CONNECTED.
                EventBus.getDefault().post(new BleServiceResult(BleServiceResult.BLE_CONNECTED, null));
            }
        };
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    /**
     * getService is package-private, so only code in this package can reach the instance through
     * the binder.
     */
    public class LocalBinder extends Binder {
        BikeService getService() {
            return BikeService.this;
        }
    }
}
