/*
 * Signs in through the Phone and checks the main screen's scan cycle. Locks in Bluetooth range are
 * looked up on the server and listed as bikes. Each state (no locks, server out of reach, a bike
 * waiting to be returned, a bike still rented) leads to its own screen. Server calls are checked
 * by counting and ordering the entries of phone.server's log.
 */
package me.obvolix;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.widget.ListView;

import com.google.gson.GsonBuilder;

import bikeserver.BikeServer;

import me.obvolix.api.ApiService;
import me.obvolix.ble.LBleScanCallback;
import me.obvolix.data.Bike;
import me.obvolix.data.RentInfo;
import me.obvolix.manager.RentedBikeManager;
import me.obvolix.ui.lock.LockActivity;
import me.obvolix.ui.map.MapActivity;
import me.obvolix.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: scanning for the locks around and listing their bikes. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends OnPhone {

    @Test
    public void listsTheBikesOfTheLocksInRange() {
        // Both locks are in range before sign-in, so they are present when the first scan runs.
        phone.lockInRange("00:11:22:AA:BB:01");
        phone.lockInRange("00:11:22:AA:BB:02");
        phone.signIn(EMAIL, PASSWORD);
        ListView list = phone.view(R.id.list);
        // The list must show exactly two rows, one for each lock.
        phone.await(() -> list.isShown() && list.getChildCount() == 2);
        // Each row carries the bike's name, its gear count and its type.
        for (String text : new String[]{"City 101", "7 gears", "Type: City", "Cargo 102", "3 gears", "Type: Cargo"}) {
            assertTrue(text, phone.shows(text));
        }

        phone.tap("Cargo 102");
        assertTrue(phone.front() instanceof LockActivity);
        // The tapped row's bike reaches LockActivity as a Parcel extra that holds its lock MAC and
        // the cargo type id, 2.
        Bike bike = phone.front().getIntent().getParcelableExtra(LockActivity.PARCEL_BIKE);
        assertEquals("00:11:22:AA:BB:02", bike.getLockMac());
        assertEquals(2, bike.getBikeType().getId());
    }

    @Test
    public void noLockInRange() {
        phone.signIn(EMAIL, PASSWORD);
        phone.await(() -> phone.shows(R.string.main_no_locks_title));
        // Even when nothing is found, each scan makes one lock lookup: one now, and two after the
        // refresh.
        assertEquals(1, calls("POST lock/locksbymac"));

        phone.tap(phone.app.getString(R.string.main_no_locks_refresh));
        // Refreshing shows the progress view while the new scan runs.
        assertTrue(phone.view(R.id.progress_container).isShown());
        phone.await(() -> phone.shows(R.string.main_no_locks_title));
        assertEquals(2, calls("POST lock/locksbymac"));

        phone.tap(phone.app.getString(R.string.main_no_locks_go_to_map));
        assertTrue(phone.front() instanceof MapActivity);
    }

    @Test
    public void serverOutOfReach() {
        phone.signIn(EMAIL, PASSWORD);
        phone.server.stop();
        // Stopping the server after sign-in leads to the error state instead of the empty list.
        phone.await(() -> phone.shows(R.string.main_locks_error_title));

        phone.tap(phone.app.getString(R.string.main_locks_error_try_again));
        assertTrue(phone.view(R.id.progress_container).isShown());
        // Trying again starts exactly one Bluetooth LE scan.
        assertEquals(1, shadowOf(phone.bluetoothAdapter().getBluetoothLeScanner()).getActiveScans().size());
    }

    @Test
    public void theSameLockSeenTwiceIsListedOnce() {
        BluetoothDevice first = phone.bluetoothAdapter().getRemoteDevice("00:11:22:AA:BB:01");
        LBleScanCallback scan = new LBleScanCallback();
        // ScanResult takes the device, a scan record, the signal strength and a timestamp. The
        // second sighting of lock 01 is stronger, yet it must neither add a row nor move the first
        // one from position 0.
        scan.onScanResult(1, new ScanResult(first, null, -60, 0));
        scan.onScanResult(1, new ScanResult(phone.bluetoothAdapter().getRemoteDevice("00:11:22:AA:BB:01"), null, -50, 1));
        scan.onScanResult(1, new ScanResult(phone.bluetoothAdapter().getRemoteDevice("00:11:22:AA:BB:02"), null, -50, 2));
        assertEquals(2, scan.getDevicesList().size());
        assertEquals(first, scan.getDevicesList().get(0));
    }

    @Test
    public void aRunningScanIsNotStartedAgain() {
        MainActivity main = phone.signIn(EMAIL, PASSWORD);
        phone.await(() -> phone.view(R.id.progress_container).isShown());
        // Calling onRefresh while the progress view shows a running scan must not start a second
        // scan.
        main.onRefresh();
        phone.settle();
        assertEquals(1, shadowOf(phone.bluetoothAdapter().getBluetoothLeScanner()).getActiveScans().size());
    }

    @Test
    public void aBikeThatNeedsReturningIsReturnedBeforeTheScan() {
        phone.signIn(EMAIL, PASSWORD);
        phone.await(() -> phone.shows(R.string.main_no_locks_title));
        // The rental goes straight through the API, and the test waits until the server records
        // the reservation.
        new ApiService().rentBike(token(), 1);
        phone.await(() -> !phone.server.getReservations().isEmpty());
        BikeServer.Reservation ride = phone.server.getReservations().get(0);

        Bike bike = new Bike();
        bike.setLockId(1);
        bike.setLockMac("00:11:22:AA:BB:01");
        // Gson fills only the id of RentInfo from the JSON, which ties the stored bike to that
        // reservation.
        bike.setRentInfo(new GsonBuilder().create().fromJson("{\"id\": " + ride.id + "}", RentInfo.class));
        bike.setNeedReturn(true);
        RentedBikeManager rented = new RentedBikeManager(Utils.getLockPreferencesManager(phone.app));
        // The bike is saved in the lock preferences and marked as needing to be returned.
        rented.setBike(bike);

        phone.tap(phone.app.getString(R.string.main_no_locks_refresh));
        assertTrue(phone.view(R.id.progress_container).isShown());
        phone.await(() -> phone.server.getReservations().get(0).end != null);
        List<String> log = phone.server.getLog();
        // When the return is recorded, the log holds no lock lookup after it.
        assertTrue(log.lastIndexOf("PATCH lock/return") > log.lastIndexOf("POST lock/locksbymac"));
        // Once the bike is returned, the stored bike is cleared.
        phone.await(() -> rented.getBike() == null);
        assertNotNull(phone.server.getReservations().get(0).end);
    }

    @Test
    public void aRentedBikeStaysWhenTheServerCannotBeReachedLater() {
        MainActivity main = phone.signIn(EMAIL, PASSWORD);
        phone.await(() -> phone.shows(R.string.main_no_locks_title));
        Bike bike = new Bike();
        bike.setLockId(1);
        bike.setLockMac("00:11:22:AA:BB:01");
        // This time the bike is marked as rented, not as waiting to be returned.
        bike.setRented(true);
        RentedBikeManager rented = new RentedBikeManager(Utils.getLockPreferencesManager(phone.app));
        rented.setBike(bike);

        phone.server.stop();
        shadowOf(main).clickMenuItem(R.id.menu_explore);
        // With the server stopped, the explore menu item still opens the map.
        assertTrue(phone.settle() instanceof MapActivity);
        phone.pressBack();
        // Going back leads to LockActivity for the stored bike, and the bike is kept even though
        // the server cannot be reached.
        phone.await(() -> phone.front() instanceof LockActivity);
        assertNotNull(rented.getBike());
    }

    private int calls(String call) {
        // Counts the log entries that equal the whole string, such as "POST lock/locksbymac".
        return Collections.frequency(phone.server.getLog(), call);
    }
}
