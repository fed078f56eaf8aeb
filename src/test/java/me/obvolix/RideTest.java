/*
 * Drives whole rides through the app under Robolectric, with a BikeLock device brought into range
 * and BikeServer answering the app, and asserts on views, on the lock's state and received
 * commands, and on the server's reservations, reports and request log. Server stop() then
 * start(port) models an outage the app must recover from. quitApp() then launch() models a restart
 * that must resume the ride from what RentedBikeManager stored. Lock replies are posted later on
 * the main looper, so every check of an effect waits through phone.await with a condition.
 */
package me.obvolix;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.model.LatLng;

import bikelock.BikeLock;
import bikeserver.BikeServer;

import me.obvolix.api.ApiService;
import me.obvolix.data.Bike;
import me.obvolix.manager.RentedBikeManager;
import me.obvolix.ui.feedback.FeedbackActivity;
import me.obvolix.ui.lock.LockActivity;
import me.obvolix.ui.map.MapActivity;
import me.obvolix.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.Subscription;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Riding: the lock screen against the server and lock stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RideTest extends OnPhone {
    /**
     * Two lock MACs used throughout; the tests expect the server to know CITY as lock 1, named
     * City 101, and CARGO as lock 2, whose screen offers a cargo unlock.
     */
    static final String CITY = "00:11:22:AA:BB:01";
    static final String CARGO = "00:11:22:AA:BB:02";


    @Test
    public void rent() {
        BikeLock lock = rented(CARGO);
        BikeServer.Reservation ride = phone.server.getReservations().get(0);
        assertEquals(2, ride.lockId);
        assertEquals(EMAIL, ride.email);
        assertTrue(phone.view(R.id.tb_alarm).isEnabled());
        assertTrue(phone.view(R.id.ll_cargo_unlock).isShown());

        // Tapping the lock state sends 'U', which BikeLock handles by clearing its locked flag, so
        // the first wait watches the device and the second the two state images swapping.
        phone.click(R.id.lock_state);
        phone.await(() -> !lock.isLocked());
        phone.await(() -> phone.view(R.id.lock_unlocked).isShown() && !phone.view(R.id.lock_locked).isShown());
        TextView timer = phone.view(R.id.tv_lock_time);
        // Right after unlocking the timer must read 00:00:0 and one digit; waiting until the text
        // differs from that first reading proves that it ticks.
        phone.await(() -> timer.getText().toString().matches("00:00:0\\d"));
        String first = timer.getText().toString();
        phone.await(() -> !timer.getText().toString().equals(first));

        // closeByHand makes the lock notify "$LS"; the app must pass this to the server as one
        // recorded hardware state and show the locked image fully opaque, view alpha 1 and image
        // alpha 255.
        lock.closeByHand();
        phone.await(() -> phone.server.getLock(CARGO).hardwareStates.size() == 1);
        ImageView locked = phone.view(R.id.lock_locked);
        phone.await(() -> locked.isShown() && locked.getAlpha() == 1f);
        assertEquals(255, locked.getImageAlpha());
        // A second tap adds a second hardware state; the server must hold 0 then 2, in that order.
        phone.click(R.id.lock_state);
        phone.await(() -> phone.server.getLock(CARGO).hardwareStates.size() == 2);
        assertEquals(Arrays.asList(0, 2), phone.server.getLock(CARGO).hardwareStates);
    }

    @Test
    public void alarmsAndCargo() {
        BikeLock lock = rented(CARGO);
        ToggleButton alarm = phone.view(R.id.tb_alarm);
        // Reads the bike through the same lock preferences the app writes, so the test waits on
        // what was saved rather than on the button.
        RentedBikeManager stored = new RentedBikeManager(Utils.getLockPreferencesManager(phone.app));

        // Each toggle sends 'A' or 'D', which BikeLock answers by setting or clearing its alarm
        // flag; the device flag and button are checked only once the stored flag has changed.
        phone.click(alarm);
        phone.await(() -> stored.getBike().areAlarmsEnabled());
        assertTrue(lock.areAlarmsOn());
        assertTrue(alarm.isChecked());

        phone.click(alarm);
        phone.await(() -> !stored.getBike().areAlarmsEnabled());
        assertFalse(lock.areAlarmsOn());
        assertFalse(alarm.isChecked());

        // Cargo unlock sends 'O', which sets BikeLock's cargo flag.
        phone.click(R.id.ll_cargo_unlock);
        phone.await(lock::isCargoOpen);
    }

    @Test
    public void returnAtAStationAndRate() {
        BikeLock lock = rented(CITY);
        // Moving the lock on the server gives the ride a distance; dock() closes the lock, frees
        // it and notifies "$LC", which must end the ride and open the feedback screen.
        phone.server.moveLock(CITY, 45.0738, 7.6852);
        lock.dock();
        phone.await(() -> phone.front() instanceof FeedbackActivity);
        BikeServer.Reservation ride = phone.server.getReservations().get(0);
        assertTrue(ride.distance > 1000);
        // The screen must show the distance cut to a whole number and a travel time of "0" for
        // this short ride.
        assertEquals(String.valueOf((int) ride.distance), ((TextView) phone.view(R.id.tv_distance_travelled)).getText().toString());
        assertEquals("0", ((TextView) phone.view(R.id.tv_time_travelled)).getText().toString());

        // Send must stay disabled until the rating bar has a value.
        Button send = phone.view(R.id.btn_send_feedback);
        assertFalse(send.isEnabled());
        ((RatingBar) phone.view(R.id.rb_rating)).setRating(4);
        assertTrue(send.isEnabled());
        phone.type(R.id.et_write_feed_back, "Smooth ride");
        phone.click(send);
        // Sending must store rating and text on the reservation, return to the main screen and
        // clear the stored rented bike.
        phone.await(() -> phone.front() instanceof MainActivity);
        assertEquals(Integer.valueOf(4), ride.rating);
        assertEquals("Smooth ride", ride.feedback);
        assertNull(new RentedBikeManager(Utils.getLockPreferencesManager(phone.app)).getBike());
    }

    @Test
    public void aRefusedReturnIsSentAgainBeforeTheNextScan() throws Exception {
        // With the server down the dock can't be reported, yet the app must still show feedback
        // and keep the bike stored with needReturn set.
        BikeLock lock = rented(CITY);
        int port = phone.server.getPort();
        phone.server.stop();
        lock.dock();
        phone.await(() -> phone.front() instanceof FeedbackActivity);
        RentedBikeManager stored = new RentedBikeManager(Utils.getLockPreferencesManager(phone.app));
        assertTrue(stored.getBike().needReturn());

        // Restarting on the same port keeps the server at the address the app already uses.
        // Leaving feedback with back must re-send the pending return after the GET of rented
        // bikes, and a later POST lock/locksbymac must follow that PATCH before the stored bike is
        // cleared.
        phone.server.start(port);
        phone.pressBack();
        phone.await(() -> phone.server.getReservations().get(0).end != null);
        List<String> log = phone.server.getLog();
        assertTrue(log.lastIndexOf("PATCH lock/return") > log.lastIndexOf("GET lock/rented"));
        phone.await(() -> phone.server.getLog().lastIndexOf("POST lock/locksbymac") > log.lastIndexOf("PATCH lock/return"));
        phone.await(() -> stored.getBike() == null);
        assertTrue(phone.front() instanceof MainActivity);
    }

    @Test
    public void reportAProblem() {
        // Answering no on the check dialog must open the report dialog.
        opened(CITY);
        phone.tap(phone.app.getString(R.string.lock_dialog_check_no));
        report("The chain is off");
        // The report must carry the typed text and lock 1, the id of CITY.
        assertEquals("The chain is off", phone.server.getReports().get(0).message);
        assertEquals(1, phone.server.getReports().get(0).lockId);
        // After the report the main screen lists City 101; tapping it reopens the check dialog.
        // open(false) opens the floating help menu without animation, and its report button, found
        // by tag, must start a second report.
        phone.await(() -> phone.front() instanceof MainActivity && phone.shows("City 101"));
        phone.tap("City 101");
        phone.await(() -> phone.shows(R.string.lock_dialog_check_title));
        ((FloatingActionMenu) phone.view(R.id.fb_help_call)).open(false);
        phone.click(phone.front().getWindow().getDecorView().findViewWithTag(Constants.FAB_REPORT_PROBLEM_TAG));
        report("The bell is missing");
        phone.await(() -> phone.front() instanceof MainActivity);
        assertEquals("The bell is missing", phone.server.getReports().get(1).message);
    }

    @Test
    public void resume() throws Exception {
        // Renting through ApiService and only then setting the lock rented gives a ride that the
        // restarts below must resume; BikeLock then reports rented and locked but not docked.
        MainActivity main = phone.signIn(EMAIL, PASSWORD);
        new ApiService().rentBike(token(), 1);
        phone.await(() -> !phone.server.getReservations().isEmpty());
        BikeLock lock = phone.lockInRange(CITY);
        lock.setRented(true);

        // First restart, server and lock both up: the screen must show the reconnecting text, then
        // a running hh:mm:ss timer, and resuming must send exactly one get-state command.
        phone.quitApp();
        phone.launch();
        phone.await(() -> phone.front() instanceof LockActivity);
        assertEquals(phone.app.getString(R.string.lock_reconnecting_info), ((TextView) phone.view(R.id.tv_lock_time)).getText().toString());
        TextView timer = phone.view(R.id.tv_lock_time);
        phone.await(() -> timer.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        phone.await(() -> phone.view(R.id.tb_alarm).isEnabled());
        assertEquals(Collections.singletonList("S"), lock.getCommands());

        // Second restart, server down: the lock screen must still open and show the bike's name.
        phone.quitApp();
        int port = phone.server.getPort();
        phone.server.stop();
        phone.launch();
        phone.await(() -> phone.front() instanceof LockActivity);
        assertEquals("City 101", ((TextView) phone.view(R.id.lock_name)).getText().toString());

        // Third restart, lock out of range: after the connection times out the app offers the map,
        // which must receive the server's position of the lock as an extra.
        phone.quitApp();
        phone.server.start(port);
        lock.leaveRange();
        phone.launch();
        phone.await(() -> phone.front() instanceof LockActivity);
        phone.connectionTimesOut(CITY);
        assertTrue(phone.shows(R.string.main_no_bicycle_found));
        assertTrue(phone.shows(R.string.main_no_bicycle_content));
        phone.tap(phone.app.getString(R.string.main_no_locks_go_to_map));
        assertTrue(phone.front() instanceof MapActivity);
        BikeServer.Lock server = phone.server.getLock(CITY);
        assertEquals(new LatLng(server.latitude, server.longitude), phone.front().getIntent().getParcelableExtra(MapActivity.EXTRA_RENTED_BIKE_LOCATION));
    }

    @Test
    public void comingBackToTheLockScreenLeavesOneStateMachineAndOneTimer() throws Exception {
        // Same resumed ride as in resume(); the first screen's timer subscription is read by
        // reflection before leaving for the map.
        phone.signIn(EMAIL, PASSWORD);
        new ApiService().rentBike(token(), 1);
        phone.await(() -> !phone.server.getReservations().isEmpty());
        phone.lockInRange(CITY).setRented(true);
        phone.quitApp();
        phone.launch();
        phone.await(() -> phone.front() instanceof LockActivity && phone.view(R.id.tb_alarm).isEnabled());
        LockActivity screen = (LockActivity) phone.front();
        Subscription timer = timer(screen);

        // Going to the map and back must replace the timer subscription and unsubscribe the old
        // one, leave one state machine thread, and after quitting unsubscribe the current timer
        // too.
        shadowOf(screen).clickMenuItem(R.id.menu_explore);
        assertTrue(phone.settle() instanceof MapActivity);
        phone.pressBack();
        phone.await(() -> timer(screen) != timer);
        assertTrue(timer.isUnsubscribed());
        phone.await(() -> stateMachines() == 1);
        phone.quitApp();
        assertTrue(timer(screen).isUnsubscribed());
    }

    @Test
    public void aLockScreenWithoutABikeClosesWithoutACrash() {
        // Crashes on any thread reach the default handler, so for half a second it is swapped for
        // one that collects them; finally restores the old handler so other tests keep it. Started
        // with no bike extra, the lock screen is expected to close, with phone.start returning
        // null.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            assertNull(phone.start(new Intent(phone.app, LockActivity.class)));
            phone.pass(500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void noAnswerAfterThreeTriesIsReported() {
        // BikeLock records each command even after stopAnswering but replies to none, so three "S"
        // entries show the state query was tried three times before a communication error was
        // reported.
        phone.lockInRange(CITY).stopAnswering();
        BikeLock lock = opened(CITY);
        phone.await(() -> reportDialog() != null);
        assertEquals(phone.app.getString(R.string.report_comm_error), reportText());
        assertEquals(Arrays.asList("S", "S", "S"), lock.getCommands());
    }

    @Test
    public void anUnexpectedStateIsReported() {
        // A lock already rented when a free bike is opened replies "$SRS0900" to the state query,
        // which the app must report as a wrong state.
        phone.lockInRange(CITY).setRented(true);
        opened(CITY);
        phone.await(() -> reportDialog() != null);
        assertEquals(phone.app.getString(R.string.report_wrong_state), reportText());
    }

    @Test
    public void aRentedBikeWhoseLockSaysFreeIsReturned() throws Exception {
        // The server holds a rent while the lock keeps its default free, docked state and replies
        // "$SIC0900", so on restart the app must end the reservation and show feedback.
        phone.signIn(EMAIL, PASSWORD);
        new ApiService().rentBike(token(), 1);
        phone.await(() -> !phone.server.getReservations().isEmpty());
        phone.lockInRange(CITY);

        phone.quitApp();
        phone.launch();
        phone.await(() -> phone.front() instanceof FeedbackActivity);
        assertTrue(phone.server.getReservations().get(0).end != null);
    }

    @Test
    public void theThirdFailedRentIsReportedAndCloses() {
        // With the server down, renting after answering yes fails; the app must prefill a report
        // with the rent failure, show the rent error, and return to the main screen on Cancel.
        opened(CITY);
        phone.server.stop();
        phone.tap(phone.app.getString(R.string.lock_dialog_check_yes));
        phone.await(() -> reportDialog() != null);
        assertEquals("Cannot rent the bike", reportText());
        assertTrue(phone.shows(R.string.lock_rent_error));
        phone.tap("Cancel");
        phone.await(() -> phone.front() instanceof MainActivity);
    }

    @Test
    public void theRideTimerOffsetsAServerClockAhead() {
        // Builds the bike from server-style JSON whose start time is four seconds ahead of the
        // phone's clock, in whole seconds. The first update must read 00:00:00 rather than a
        // negative time, and repeated updates must later reach 00:00:01.
        Bike bike = new com.google.gson.GsonBuilder()
                .registerTypeAdapter(org.joda.time.DateTime.class,
                        (com.google.gson.JsonDeserializer<org.joda.time.DateTime>) (json, type, c) -> Utils.getDateTimeFromString(json.getAsString()))
                .create().fromJson("{\"lockMac\": \"" + CITY + "\", \"name\": \"City 101\", \"reservation\": {\"id\": 1, \"startTime\": \""
                        + org.joda.time.DateTime.now().plusSeconds(4).toString("yyyy-MM-dd'T'HH:mm:ssZ") + "\"}}", Bike.class);
        bike.setRented(true);
        LockActivity screen = (LockActivity) phone.start(new Intent(phone.app, LockActivity.class)
                .putExtra(LockActivity.PARCEL_BIKE, bike));
        TextView timer = phone.view(R.id.tv_lock_time);
        screen.updateTimer();
        assertEquals("00:00:00", timer.getText().toString());
        phone.await(() -> {
            screen.updateTimer();
            return timer.getText().toString().equals("00:00:01");
        });
    }

    /**
     * Reads LockActivity's private updateTimeSubscription so one timer can be told from the next;
     * a missing field fails the test as an assertion.
     */
    private static Subscription timer(LockActivity screen) {
        try {
            Field field = LockActivity.class.getDeclaredField("updateTimeSubscription");
            field.setAccessible(true);
            return (Subscription) field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The lock screens' state machine threads that still run. */
    private static long stateMachines() {
        // A thread counts when any frame of its stack, at the moment of the snapshot, belongs to
        // the state machine class.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().endsWith("LockActivity$BikeStateMachine"))).count();
    }

    private BikeLock opened(String mac) {
        return phone.openBike(EMAIL, PASSWORD, mac);
    }

    private BikeLock rented(String mac) {
        return phone.rentBike(EMAIL, PASSWORD, mac);
    }

    private void report(String text) {
        // Waits until the newest report carries this text, so a second report is not taken for the
        // first.
        phone.await(() -> reportDialog() != null);
        phone.type(R.id.et_report_problem_message, text);
        phone.tap("Send");
        phone.await(() -> phone.server.getReports().size() > 0 && phone.server.getReports().get(phone.server.getReports().size() - 1).message.equals(text));
    }

    private Dialog reportDialog() {
        Dialog dialog = phone.openDialog();
        // Only a dialog holding the report field counts, so waits ignore other dialogs such as the
        // check dialog.
        return dialog != null && dialog.findViewById(R.id.et_report_problem_message) != null ? dialog : null;
    }

    private String reportText() {
        // Callers wait for the report dialog first; with none open this throws a
        // NullPointerException.
        return ((TextView) reportDialog().findViewById(R.id.et_report_problem_message)).getText().toString();
    }
}
