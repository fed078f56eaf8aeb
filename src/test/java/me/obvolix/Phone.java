/*
 * Runs the app under Robolectric as a phone would: the constructor sets up the device features,
 * permissions, a geo-capable maps activity and a local BikeServer. Activities are kept on a stack
 * of Screen entries. start and settle push every intent the front screen starts, send intents
 * without a component to outside, and pop finishing screens, handing back results. The helpers for
 * taps, drawer rows and typing act on the front screen or the open dialog and call settle. await
 * and pass advance the main looper by real elapsed time, so timers and server answers arrive as
 * they would.
 */
package me.obvolix;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import bikelock.BikeLock;
import bikeserver.BikeServer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A phone for the app to run on: Bluetooth LE on, location on, the server stand-in on this machine,
 * and an activity stack that brings each started activity to the front, as the system does.
 */
public class Phone {
    /**
     * The shared Robolectric application, whose package manager and permissions the constructor
     * configures.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public final BikeServer server;
    /** Started intents that no activity of the app handles, such as ACTION_VIEW and calls. */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * The back stack, with the front screen last.
     */
    private final List<Screen> stack = new ArrayList<>();
    /**
     * Locks brought into range, remembered so that close can take them away.
     */
    private final List<BikeLock> locks = new ArrayList<>();

    public Phone() throws IOException {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(bluetoothAdapter()).setEnabled(true);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Grants location, Bluetooth and call permissions up front, so the screens never wait on a
        // permission request unless a test denies one.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.CALL_PHONE);

        // A maps app, which shows geo: addresses.
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.MapsActivity");
        // Registers an activity that accepts geo: VIEW intents, so a geo: intent can find a
        // handler.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, geo);

        // Constants reads the server's address once, so each server takes the port of the first.
        String address = System.getProperty("me.obvolix.base_url");
        // The first phone passes 0; every later one reuses the port held in the property set on
        // the next line.
        server = new BikeServer(BikeServer.DEFAULT_DATA).start(address == null ? 0 : URI.create(address).getPort());
        System.setProperty("me.obvolix.base_url", "http://127.0.0.1:" + server.getPort());
    }

    public BluetoothAdapter bluetoothAdapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** The phone finds itself here, now. */
    public void locate(double latitude, double longitude) {
        // The time and elapsed realtime are set to now, so the fix counts as current rather than
        // stale.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Opens the navigation drawer, as a swipe from the edge does. */
    public void openDrawer() {
        // Opens the first DrawerLayout in the front window without animation.
        find(front().getWindow().getDecorView(), DrawerLayout.class).openDrawer(GravityCompat.START, false);
        settle();
    }

    /** Brings the lock of this MAC address in range. */
    public BikeLock lockInRange(String mac) {
        // Each call creates a new BikeLock, even for a MAC already in range.
        BikeLock lock = new BikeLock(mac);
        lock.comeIntoRange(bluetoothAdapter());
        locks.add(lock);
        return lock;
    }

    public List<BikeLock> locksInRange() {
        return locks;
    }

    /** Signs in with the lock in range and opens its bike from the list, which asks to rent it. */
    public BikeLock openBike(String email, String password, String mac) {
        // Reuses a lock already in range with this MAC address, and brings one into range only
        // when there is none.
        BikeLock lock = null;
        for (BikeLock inRange : locks) if (inRange.getMac().equals(mac)) lock = inRange;
        if (lock == null) lock = lockInRange(mac);
        signIn(email, password);
        ListView list = view(R.id.list);
        // Waits until the lock list shows rows, then taps the bike named in the server's data for
        // this lock.
        await(() -> list.isShown() && list.getChildCount() > 0);
        tap(server.getLock(mac).name);
        await(() -> openDialog() != null);
        return lock;
    }

    /** Opens the bike, rents it and waits until the lock can be tapped to unlock. */
    public BikeLock rentBike(String email, String password, String mac) {
        // Taps yes on the rent dialog, then waits for the success text and the tap-to-unlock view.
        BikeLock lock = openBike(email, password, mac);
        tap(app.getString(R.string.lock_dialog_check_yes));
        await(() -> shows(R.string.lock_rent_ok));
        await(() -> view(R.id.fl_tap_to_rent).isShown());
        return lock;
    }

    /** Signs in from a fresh install, and returns the main screen. */
    public MainActivity signIn(String email, String password) {
        // Launching from a fresh install shows the sign-in choice; the sign-in form is filled and
        // sent.
        launch();
        click(R.id.sign_in_button);
        type(R.id.sign_in_email, email);
        type(R.id.sign_in_password, password);
        click(R.id.sign_in_send);
        await(() -> front() instanceof MainActivity);
        return (MainActivity) front();
    }

    /** The phone's Bluetooth stack gives up connecting to this device, as it does after a while. */
    public void connectionTimesOut(String mac) {
        // Uses the most recent GATT connection to this device and reports status 133 with
        // STATE_DISCONNECTED through its callback.
        List<BluetoothGatt> gatts = shadowOf(bluetoothAdapter().getRemoteDevice(mac)).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        settle();
    }

    /**
     * Closes the app's screens and forgets every subscriber, as when the app's process ends; the
     * stored data stays.
     */
    public void quitApp() throws ReflectiveOperationException {
        // Only the top screen is paused and stopped here, because open stopped the others when it
        // covered them.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).controller.pause().stop();
        for (Screen screen : stack) screen.controller.destroy();
        stack.clear();
        // Clearing EventBus's default instance makes the next getDefault build a new bus, so
        // subscribers of destroyed screens are gone.
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Quits the app, takes the locks away and stops the server, so nothing reaches the next test. */
    public void close() throws ReflectiveOperationException {
        // quitApp runs first, so no screen still uses a lock or the server when they are taken
        // away.
        quitApp();
        for (BikeLock lock : locks) lock.leaveRange();
        server.stop();
    }

    /** Taps the launcher icon. */
    public Activity launch() {
        // The package's launch intent goes through start like any other intent.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity start(Intent intent) {
        // -1 as the request code marks a start without a result.
        open(intent, -1);
        return settle();
    }

    public Activity front() {
        // Throws when the stack is empty.
        return stack.get(stack.size() - 1).controller.get();
    }

    /**
     * Fails the test, naming the id and screen, when the front screen has no such view; the cast
     * is unchecked, so a wrong type fails only where it is used.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        T view = (T) front().findViewById(id);
        if (view == null) fail("no view " + id + " on " + front().getClass().getSimpleName());
        return view;
    }

    public void click(int id) {
        click(view(id));
    }

    public void click(View view) {
        // performClick runs the listener, and settle then brings up whatever it started.
        view.performClick();
        settle();
    }

    public void pressBack() {
        // onBackPressed usually finishes the screen, and settle removes it and resumes the one
        // below.
        front().onBackPressed();
        settle();
    }

    /** Taps the row of the navigation drawer at this position; the account header is row 0. */
    public void drawerRow(int position) {
        // The rows are read from the drawer's second child.
        DrawerLayout drawer = find(front().getWindow().getDecorView(), DrawerLayout.class);
        RecyclerView rows = find(drawer.getChildAt(1), RecyclerView.class);
        // After scrolling, 50 ms on the main looper let the row be bound, so that its view holder
        // exists.
        rows.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /**
     * Depth-first search that returns the view itself or its first descendant of this type, or
     * null.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types into the field of this id: on the open dialog if it has one, else on the front screen. */
    public void type(int id, String text) {
        // A field on an open dialog takes the text before the front screen's view of the same id.
        Dialog dialog = openDialog();
        View field = dialog != null ? dialog.findViewById(id) : null;
        ((TextView) (field != null ? field : view(id))).setText(text);
    }

    /**
     * Lets time pass until the condition holds, for 30 s at most. The main thread's clock runs
     * while the phone waits, as the real clock does, which the server's answers and the app's own
     * timers go by.
     */
    public void await(BooleanSupplier condition) {
        // On timeout the failure names the front screen and lists the server calls made so far.
        if (!during(30_000, condition)) {
            fail("timed out on " + (stack.isEmpty() ? "no screen" : front().getClass().getSimpleName())
                    + "; server calls " + server.getLog());
        }
    }

    /** Lets this many milliseconds pass. */
    public void pass(long millis) {
        // The condition never holds, so this always runs the full time.
        during(millis, () -> false);
    }

    /**
     * Returns true at once when the condition already holds, without passing time. Otherwise,
     * every 5 ms of real time the main looper advances by the real time that went by, settle runs,
     * and the condition is checked again. It returns false once the real clock passes the end.
     */
    private boolean during(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            long before = System.currentTimeMillis();
            if (before > end) return false;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - before));
            settle();
        }
        return true;
    }

    /** Whether a view with this text shows: on the open dialog, or on the front screen. */
    public boolean shows(String text) {
        // The dialog is checked first, but text on the front screen also counts while a dialog is
        // open.
        Dialog dialog = openDialog();
        return (dialog != null && withText(dialog.getWindow().getDecorView(), text) != null)
                || withText(front().getWindow().getDecorView(), text) != null;
    }

    /**
     * Robolectric keeps the latest dialog even after it is dismissed, so one that is not showing
     * counts as none.
     */
    public Dialog openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Taps what shows this text: on the open dialog if there is one, else on the front screen. A
     * text in a list's row taps the row.
     */
    public void tap(String text) {
        // The dialog is searched first and the front screen next; fails when neither shows the
        // text.
        View view = null;
        Dialog dialog = openDialog();
        if (dialog != null) view = withText(dialog.getWindow().getDecorView(), text);
        if (view == null) view = withText(front().getWindow().getDecorView(), text);
        if (view == null) fail("nothing shows " + text);
        // Climbs from the text to the first clickable ancestor. Meeting an AdapterView first means
        // the text is in a list row, which gets an item click at its position.
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            view = (View) view.getParent();
        }
        click(view);
    }

    /**
     * Formats the string resource with these arguments before searching.
     */
    public boolean shows(int stringId, Object... args) {
        return shows(app.getString(stringId, args));
    }

    /** The shown text view under this view whose text is this one, whatever its case. */
    public static TextView withText(View view, String text) {
        // Hidden views and everything under them are skipped, so the text must be visible. The
        // match ignores case and is the first in depth-first order.
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Runs what is due on the main thread, brings started activities to the front and removes
     * finished ones, handing a result back to the activity that asked for it.
     */
    public Activity settle() {
        // Repeats until a pass changes nothing: run what is due on the main looper, push one
        // activity started by the front screen, or else pop one finishing screen, searching from
        // the top.
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            if (stack.isEmpty()) return null;
            changed = false;
            // Only the front screen's started activities are read; each read takes one from its
            // queue.
            ShadowActivity.IntentForResult next = shadowOf(front()).getNextStartedActivityForResult();
            if (next != null) {
                // An intent without a component goes to outside, since no activity of the app is
                // started for it.
                if (next.intent.getComponent() == null) outside.add(next.intent);
                else open(next.intent, next.requestCode);
                changed = true;
            }
            // Finishing screens are looked for only when no start happened in this pass, and one
            // is closed per pass.
            for (int i = stack.size() - 1; i >= 0 && !changed; i--) {
                if (stack.get(i).controller.get().isFinishing()) {
                    close(i);
                    changed = true;
                }
            }
        }
        // Returns null when the last screen has closed.
        return front();
    }

    private void open(Intent intent, int requestCode) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        Activity caller = null;
        if (!stack.isEmpty()) {
            Screen top = stack.get(stack.size() - 1);
            caller = top.controller.get();
            // A single-top intent for the type already in front is delivered through onNewIntent
            // to that instance, without a new screen.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && type.isInstance(top.controller.get())) {
                top.controller.pause().newIntent(intent).resume();
                return;
            }
            // The covered screen is paused and stopped, as the system does.
            top.controller.pause().stop();
        }
        // setup takes the new activity through create, start and resume; the caller is stored for
        // returning a result.
        stack.add(new Screen(Robolectric.buildActivity(type, intent).setup(), intent, requestCode, caller));
    }

    private void close(int index) {
        Screen done = stack.remove(index);
        // The stack has already shrunk, so the removed screen was the front exactly when its index
        // now equals the size.
        boolean wasFront = index == stack.size();
        // Only the front screen is still running, so only it needs pausing and stopping before
        // destroy.
        if (wasFront) done.controller.pause().stop();
        done.controller.destroy();
        if (wasFront && !stack.isEmpty()) {
            Screen back = stack.get(stack.size() - 1);
            back.controller.restart();
            // The result goes back only when a request code was given and the screen below is the
            // one that asked.
            if (done.requestCode >= 0 && done.caller == back.controller.get()) {
                Activity finished = done.controller.get();
                shadowOf(back.controller.get()).receiveResult(done.intent,
                        shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
            // A screen that is itself finishing is not resumed, and the next settle pass closes
            // it.
            if (!back.controller.get().isFinishing()) back.controller.resume();
        }
    }

    /**
     * One entry of the back stack: the controller, the intent that started it, and the request
     * code and caller for returning a result.
     */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        /** The screen that asked for the result, if it still is there. */
        final Activity caller;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Activity caller) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }
    }
}
