/*
 * Drives a screen that connects over Bluetooth LE to one bike lock, rents it through the API, and
 * lets the rider unlock it, toggle its alarms, open a cargo lock and return it. The lifecycle
 * callbacks start the BLE connection and a background BikeStateMachine thread. EventBus delivers
 * BLE and API results on the main thread; these feed lock replies into the machine through
 * setResponse and set shared flags such as rentCompleted and returnCompleted. The machine polls
 * every 250 ms, sends lock commands, and posts view changes back through ActionsHandler on the
 * main thread. A return ends either in the feedback screen or in finishing the activity.
 */
package me.obvolix.ui.lock;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.github.clans.fab.FloatingActionMenu;
import com.mikepenz.materialdrawer.Drawer;

import java.util.concurrent.TimeUnit;

import me.obvolix.Constants;
import me.obvolix.R;
import me.obvolix.api.ApiService;
import me.obvolix.api.ApiServiceResult;
import me.obvolix.ble.BleCommands;
import me.obvolix.ble.BleServiceResult;
import me.obvolix.data.Bike;
import me.obvolix.data.Location;
import me.obvolix.data.RentInfo;
import me.obvolix.drawer.DrawerMenu;
import me.obvolix.drawer.DrawerMenuService;
import me.obvolix.manager.BleManager;
import me.obvolix.manager.RentedBikeManager;
import me.obvolix.services.BikeService;
import me.obvolix.ui.UiEventResult;
import me.obvolix.ui.dialogs.ReportProblemDialog;
import me.obvolix.ui.feedback.FeedbackActivity;
import me.obvolix.utils.Utils;
import me.obvolix.widgets.TapView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LockActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in onResume. The first two carry strings, and the last two carry
     * parcelable Bike and Location values.
     */
    public static final String ACCESS_TOKEN = "access.token";
    public static final String EMAIL_ADDRESS = "email.address";
    public static final String PARCEL_BIKE = "parcel.bike";
    public static final String PARCEL_LOCATION = "parcel.location";

    /**
     * Request code for FeedbackActivity. onActivityResult handles it and finishes this screen
     * whatever the result.
     */
    private static final int REQUEST_CODE_FEEDBACK = 1;
    /**
     * Prints the ride time as zero-padded hours, minutes and seconds separated by colons. For
     * example, a period of 3,725,000 ms prints as 01:02:05.
     */
    private static final PeriodFormatter PERIOD_FORMATTER = new PeriodFormatterBuilder()
            .printZeroAlways()
            .minimumPrintedDigits(2)
            .appendHours()
            .appendSeparator(":")
            .appendMinutes()
            .appendSeparator(":")
            .appendSeconds()
            .toFormatter();
    /**
     * Rent requests allowed per confirmation. The counter is reset when the rider confirms and
     * each failed answer adds one, so the third failure gives up instead of retrying.
     */
    private static final int MAX_RENT_ATTEMPTS = 3;
    private String accessToken;
    private String emailAddress;
    private Bike bike;
    private Drawer menu;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BleManager bleManager;
    private BikeService bikeService;
    private ApiService apiService;
    private RentedBikeManager rentedBikeManager;
    /**
     * Offset added to the rent duration so that a negative duration on the first timer tick is
     * shown from zero. It stays 0 when durations are never negative.
     */
    private long timeDelta;
    private Subscription updateTimeSubscription;
    private Context context;
    /**
     * Set once a BLE connection has come up during this resume. A disconnect before that means the
     * first connection failed rather than dropped.
     */
    boolean connectionEstablished;
    /**
     * These return and rent flags are written on the main thread by API results and back press.
     * The state machine thread reads them in IDLE to decide when to stop.
     */
    private boolean returnCompleted;
    private boolean waitReturn;
    private boolean rentCompleted;
    private boolean waitRentInfo;
    private int rentAttempts;
    /**
     * Set by back press when it starts a return. The activity then finishes on the return result
     * instead of opening the feedback screen.
     */
    private boolean finishAfterReturn;
    private Location bikeLocation;
    /**
     * Set when the rider confirms the rent. The machine shows the tap-to-unlock overlay once the
     * rent is acknowledged.
     */
    private boolean showTapToUnlock;
    /**
     * A new instance and thread is created on every onResume, and onPause stops it.
     */
    BikeStateMachine bikeStateMachine;
    private MaterialDialog confirmDialog;
    /**
     * Used to build every lock packet. It is cleared on each connect and disconnect, and the
     * machine's initialize sets it to the default.
     */
    private String password;

    @Bind(R.id.lock_state) LockStateView lockState;
    @Bind(R.id.lock_progress) ProgressBarCircularIndeterminate progressBar;
    @Bind(R.id.tv_lock_time) TextView tvLockTime;
    @Bind(R.id.lock_name) TextView tvLockName;
    @Bind(R.id.ll_alarm_switch) LinearLayout llAlarmSwitch;
    @Bind(R.id.tb_alarm) ToggleButton tbAlarm;
    @Bind(R.id.tv_lock_alarm) TextView tvLockAlarm;
    @Bind(R.id.ll_home_station) LinearLayout llHomeStation;
    @Bind(R.id.ll_cargo_unlock) LinearLayout llCargoUnlock;
    @Bind(R.id.fl_tap_to_rent) TapView flTapToUnlock;
    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.fb_help_call) FloatingActionMenu btnHelpOption;

    /**
     * Receives the machine's UI requests. It is created in onCreate, so its messages are handled
     * on the main thread.
     */
    private ActionsHandler actionsHandler;
    /**
     * True between BLE_CONNECTED and BLE_DISCONNECTED. The lifecycle methods disconnect only when
     * it is set.
     */
    private boolean isConnected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        context = this;
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_app_menu);

        tbAlarm.setOnClickListener(this);

        // The BLE stack is built once per activity. BikeService wraps BleManager and is used for
        // connect, send and disconnect throughout the screen.
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        bleManager = new BleManager(bluetoothManager, bluetoothAdapter);
        bikeService = new BikeService(bleManager);
        actionsHandler = new ActionsHandler();
        isConnected = false;
        waitRentInfo = false;
        rentCompleted = false;
        waitReturn = false;
        returnCompleted = false;

        // The cargo row stays hidden until the machine or a successful rent finds that the bike is
        // of the cargo type.
        llCargoUnlock.setVisibility(View.GONE);
        llCargoUnlock.setOnClickListener(this);
        llHomeStation.setOnClickListener(this);

        apiService = new ApiService();
        rentedBikeManager = new RentedBikeManager(Utils.getLockPreferencesManager(this));
        Utils.createFloatingMenu(this, btnHelpOption, this, true);
        timeDelta = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume, so a return started by an earlier back press no longer decides
        // where the return result leads.
        finishAfterReturn = false;

        // Extras are read on every resume. bike is null when PARCEL_BIKE is missing, and that case
        // finishes the screen below.
        accessToken = getIntent().getStringExtra(ACCESS_TOKEN);
        emailAddress = getIntent().getStringExtra(EMAIL_ADDRESS);
        bike = getIntent().getParcelableExtra(PARCEL_BIKE);
        bikeLocation = getIntent().getParcelableExtra(PARCEL_LOCATION);

        menu = DrawerMenu.generateDrawerMenu(this, toolbar, emailAddress);
        // Each resume starts a fresh machine in INIT on its own thread. It does nothing useful
        // until BLE_CONNECTED calls initialize.
        bikeStateMachine = new BikeStateMachine();
        Thread thread = new Thread(bikeStateMachine);
        thread.start();

        // The controls stay disabled until the connection and the machine enable them.
        llAlarmSwitch.setEnabled(false);
        tbAlarm.setEnabled(false);
        lockState.setEnabled(false);
        connectionEstablished = false;
        showTapToUnlock = false;

        // Establish connection with the bike
        if (bike != null) {
            // A rented bike uses reconnect, which differs from connect only in the status text
            // shown.
            if (bike.isRented()) {
                reconnect();
            } else {
                connect();
            }
        } else {
            finish();
        }

        if (menu.isDrawerOpen()) {
            menu.closeDrawer();
        }

        if ((btnHelpOption != null) && (btnHelpOption.isOpened())) {
            btnHelpOption.close(true);
        }
        // onPause and onDestroy unregister, so each resume must register again to receive BLE,
        // API, drawer and UI events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open help menu or drawer. The screen leaves only when
        // neither is open.
        boolean finish = true;

        if (btnHelpOption.isOpened()) {
            btnHelpOption.close(true);
            finish = false;
        }

        if (menu.isDrawerOpen()) {
            menu.closeDrawer();
            finish = false;
        }

        if (finish) {
            // Return bike if needed
            if (bike.isRented() && !bikeStateMachine.isLockRented()){
                apiService.returnBike(accessToken, bike.getLockId(), bike.getRentInfo().getId());
                waitReturn = true;
                finishAfterReturn = true;
            }
            bikeStateMachine.terminate();
            if (isConnected) {
                bikeService.disconnect();
            }
            // While a return is pending, the service stays up and the activity stays registered so
            // that the return result can still arrive.
            if (!finishAfterReturn) {
                bikeService.stopService();
                EventBus.getDefault().unregister(this);
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onPause() {
        // Stops the machine thread after its current tick. onResume creates a new one.
        bikeStateMachine.terminate();
        if (isConnected) {
            bikeService.disconnect();
        }
        bikeService.stopService();
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        bikeStateMachine.terminate();
        // The ride timer is stopped only here and on disconnect, not in onPause.
        if (updateTimeSubscription != null) {
            updateTimeSubscription.unsubscribe();
        }
        if (isConnected) {
            bikeService.disconnect();
        }
        bikeService.stopService();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Help menu buttons are told apart by tag. The id switch below still runs for every
        // clicked view, tagged or not.
        Object tag = v.getTag();
        if (tag != null) {
            if (tag == Constants.FAB_REPORT_PROBLEM_TAG) {
                reportProblem(false, "");
            } else {
                Utils.manageFloatingMenu(this, tag, accessToken, emailAddress, null);
            }
        }
        
        switch (v.getId()) {
            case R.id.tb_alarm:
                // The toggle has already flipped when this runs, so its new state picks the
                // command. If the send fails, enableAlarms or disableAlarms flips it back.
                if (tbAlarm.isChecked()) {
                    enableAlarms();
                } else {
                    disableAlarms();
                }
                break;

            case R.id.ll_home_station:
                Utils.showMapWithBikeStation(this, accessToken, emailAddress, bike);
                break;

            case R.id.ll_cargo_unlock:
                openCargo();
                break;

            default:
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_menu, menu);
        // This screen shows the map entry and hides the monitor entry.
        menu.findItem(R.id.menu_explore).setVisible(true);
        menu.findItem(R.id.menu_monitor).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.menu_explore:
                Utils.showMap(this, accessToken, emailAddress);
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @OnClick(R.id.lock_state)
    public void unlock() {
        // Tapping the locked view hides the overlay, restarts the ride timer and sends unlock. The
        // view then shows unlocked and stays disabled until a lock notification re-enables it.
        flTapToUnlock.setVisibility(View.GONE);
        startUpdateTimer();
        unlockBike();
        setLockViewState(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_FEEDBACK:
                // A successful feedback result drops the stored rented bike. The screen finishes
                // either way.
                if (resultCode == RESULT_OK) {
                    rentedBikeManager.removeBike();
                }
                finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void reportProblem(final boolean finishActivity, String problemDescription) {
        // Show the problem report dialog, optionally finishing this activity when it closes
        final ReportProblemDialog dialog = new ReportProblemDialog(this, problemDescription, apiService, accessToken, bike.getLockId());
        // A rent confirmation dialog still on screen is dismissed so that the report dialog
        // replaces it.
        if ((confirmDialog != null) && (confirmDialog.isShowing())) {
            confirmDialog.dismiss();
        }
        // Dismiss and cancel both finish when finishActivity is set, so the screen closes however
        // the dialog is left.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (finishActivity) {
                    finish();
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (finishActivity) {
                    finish();
                }
            }
        });
        dialog.setBikeId(bike.getBikeId());
        dialog.show();
    }

    private void showConfirmRentDialog() {
        // The dialog cannot be cancelled, so the rider must confirm or decline. Declining opens a
        // problem report that finishes the screen when closed.
        confirmDialog = new MaterialDialog.Builder(this)
                .title(R.string.lock_dialog_check_title)
                .content(R.string.lock_dialog_check)
                .positiveText(R.string.lock_dialog_check_yes)
                .negativeText(R.string.lock_dialog_check_no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Marks that a rent answer is awaited, resets the retry count and asks the
                        // API to rent. manageApiResult handles the answer, and WAIT_RENT_ACK waits
                        // for it.
                        showTapToUnlock = true;
                        waitRentInfo = true;
                        rentAttempts = 0;
                        apiService.rentBike(accessToken, bike.getLockId());
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        reportProblem(true, "");
                    }
                })
                .cancelable(false)
                .build();
        confirmDialog.show();
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        lockState.setVisibility(View.INVISIBLE);
    }

    public void updateTimer() {

        // Called every second on the main thread. The first negative duration seen fixes timeDelta
        // to its size, and Period reads the sum as milliseconds. For example, a first value of
        // -4000 sets timeDelta to 4000 and shows 00:00:00. Every later value is shown 4000 ms
        // higher.
        long journeyDuration = bike.getRentInfo().getDuration();

        if (journeyDuration < 0 && timeDelta == 0) {
            timeDelta = Math.abs(journeyDuration);
        }

        tvLockTime.setText(new Period(timeDelta + journeyDuration).toString(PERIOD_FORMATTER));
    }

    private void setLockViewState(boolean locked) {
        // The lock view is clickable only while it shows locked, so unlock can only be triggered
        // from the locked state.
        progressBar.setVisibility(View.GONE);
        lockState.setVisibility(View.VISIBLE);
        lockState.setLocked(locked);
        lockState.setEnabled(locked);
    }

    /**
     * Show the progress indicator and the bike name
     */
    private void setInitialState(@NonNull Bike bike) {
        showProgress();
        tvLockName.setText(bike.getName());
    }

    private void connect() {
        setInitialState(bike);
        // The connecting text appears only when the request was accepted. The outcome arrives
        // later as a BleServiceResult event.
        if (bikeService.connect(bike.getLockMac())) {
            tvLockTime.setText(R.string.lock_connecting_info);
        }
    }

    private void reconnect() {
        setInitialState(bike);
        if (bikeService.connect(bike.getLockMac())) {
            tvLockTime.setText(R.string.lock_reconnecting_info);
        }
    }

    /**
     * Set a new lock password
     */
    private void setPassword(String newPassword) {
        // The packet is built with the current password. The new one is kept only if the send
        // succeeded.
        String command = BleCommands.createPacket(password, Constants.BLE_CMD_SEND_PASSWORD, newPassword);
        if (bikeService.sendCommand(command)) {
            password = newPassword;
        }
    }

    private void getServiceState() {
        // The reply arrives asynchronously through BLE_DATA_RECEIVED and lands in the machine's
        // response field.
        String command = BleCommands.createPacket(password, Constants.BLE_CMD_GET_STATE,"");
        if (!bikeService.sendCommand(command)) {
        }
    }

    private void deselectBike() {
        String command = BleCommands.createPacket(password, Constants.BLE_CMD_DESELECT,"");
        // This runs on the machine thread through select(). The pause therefore blocks the
        // machine, not the UI, before the select command follows.
        if (bikeService.sendCommand(command)) {
            // Give the lock time to process the command
            try {
                Thread.sleep(Constants.BLE_RESP_SHORT_TIMEOUT);
            } catch (Exception ex) {
                finish();
            }
        }
    }

    private void selectBike() {
        String command = BleCommands.createPacket(password, Constants.BLE_CMD_SELECT,"");
        if (!bikeService.sendCommand(command)) {
        }
    }

    private void unlockBike() {
        // The unlock command is only sent for a bike already marked rented.
        if (bike.isRented()) {
            String command = BleCommands.createPacket(password, Constants.BLE_CMD_UNLOCK,"");
            if (bikeService.sendCommand(command)) {
            }
        }
    }

    private void enableAlarms() {
        String command = BleCommands.createPacket(password, Constants.BLE_CMD_ENABLE_ALARMS,"");
        // A failed send resets the toggle so it matches the lock's unchanged alarm state.
        if (!bikeService.sendCommand(command)) {
            tbAlarm.setChecked(false);
        }
    }

    private void disableAlarms() {
        String command = BleCommands.createPacket(password, Constants.BLE_CMD_DISABLE_ALARMS,"");
        if (!bikeService.sendCommand(command)) {
            tbAlarm.setChecked(true);
        }
    }

    private void openCargo() {
        String command = BleCommands.createPacket(password, Constants.BLE_CMD_OPEN_CARGO,"");
        if (!bikeService.sendCommand(command)) {
        }
    }

    /**
     * The first tick comes one second after subscribing, and later ticks follow every second.
     * updateTimer runs on the main thread because it touches views. A running timer is replaced.
     */
    private void startUpdateTimer() {
        if (updateTimeSubscription != null) {
            updateTimeSubscription.unsubscribe();
        }
        updateTimeSubscription = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {

                        updateTimer();
                    }
                });
    }

    private void showRentedBikeLocation(final Location location) {
        // Shown when a rented bike's first connection fails. A null location only changes the
        // message; the button still opens the map with that location.
        int contentId = R.string.main_no_bicycle_content;
        if (location == null) {
            contentId = R.string.main_bike_unknown_location;
        }

        new MaterialDialog.Builder(this)
                .title(R.string.main_no_bicycle_found)
                .content(contentId)
                .cancelable(false)
                .positiveText(R.string.main_no_locks_go_to_map)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Utils.showMapWithBikeLocation(context, accessToken, emailAddress, location);
                    }
                })
                .show();
    }

    private void showFeedbackScreen() {

        Intent intent = new Intent(LockActivity.this, FeedbackActivity.class);
        // The bike carries the rent info updated by RETURN_OK. The result comes back to
        // onActivityResult under REQUEST_CODE_FEEDBACK.
        intent.putExtra("extra.bike", bike);

        intent.putExtra("access.token", accessToken);
        startActivityForResult(intent, REQUEST_CODE_FEEDBACK);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private boolean showTapToUnlock() {
        // Read from the machine thread in WAIT_RENT_ACK.
        return showTapToUnlock;
    }

    /**
     * Polls every 250 ms on its own thread and steps through the lock's setup. After initialize it
     * asks for the service state, selects a bike that is not yet rented and waits for the rent. In
     * IDLE it then reacts to lock notifications until a return or an error ends the loop. Lock
     * replies arrive through setResponse from the main thread, and view changes go out as messages
     * to ActionsHandler.
     */
    private class BikeStateMachine implements Runnable {
        // State definitions
        private static final int INIT = 0;
        private static final int WAIT_PASSWORD = 1;
        private static final int GET_SERVICE_STATE = 2;
        private static final int WAIT_SERVICE_STATE = 3;
        private static final int WAIT_SELECT = 4;
        private static final int WAIT_RENT_ACK = 5;
        private static final int IDLE = 6;
        private static final int RETURN = 7;
        private static final int ERROR = 8;

        /**
         * INIT only resets fields each tick. initialize, called from the main thread on
         * BLE_CONNECTED, moves the machine on to WAIT_SERVICE_STATE.
         */
        private int state = INIT;

        /**
         * Sends left for the pending request, counted down on each timeout.
         */
        private int attempts;
        private long sendTimestamp;
        private long selectTimestamp;
        private boolean isSelected;
        private boolean isRented;
        /**
         * Volatile because terminate is called from the main thread while run reads it on the
         * machine thread. The loop stops after its current tick.
         */
        private volatile boolean isRunning = true;
        /**
         * Latest lock reply, empty when none is pending. Each state clears it once the reply is
         * consumed.
         */
        private String response;
        /**
         * This byte field shadows the activity's lockState view inside this class. It is compared
         * with BLE_LOCK_UNLOCKED to choose the lock view state.
         */
        byte lockState;
        byte serviceState;
        String problemMessage;

        public BikeStateMachine() { }

        protected void terminate() {
            isRunning = false;
        }

        protected boolean isLockRented() {
            return isRented;
        }

        protected void initialize() {
            // Runs on the main thread. It restores the default password, which manageBleResult
            // cleared, before the first state request, then waits for the reply in
            // WAIT_SERVICE_STATE.
            updateStateMessage(getResources().getString(R.string.lock_getting_status));
            response = "";
            attempts = Constants.BLE_ATTEMPTS;
            sendTimestamp = System.currentTimeMillis();
            password = "123ABC";
            getServiceState();
            state = WAIT_SERVICE_STATE;
        }

        protected void select() {
            response = "";
            attempts = Constants.BLE_ATTEMPTS;
            sendTimestamp = System.currentTimeMillis();
            updateStateMessage(getResources().getString(R.string.lock_selecting));
            // Sends deselect and then select, with a fresh retry count and timeout. WAIT_SELECT
            // ignores the deselect acknowledgement.
            deselectBike();
            selectBike();
            state = WAIT_SELECT;
        }

        protected void setResponse(String response) {
            this.response = response;
        }

        private void updateLockState(boolean locked){
            // Each helper below sends one message carrying a single key, because ActionsHandler
            // acts only on the first key it recognises.
            Message m = actionsHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putBoolean(ActionsHandler.LOCK_STATE_HANDLER_MSG, locked);
            m.setData(b);
            actionsHandler.sendMessage(m);
        }

        private void reportProblem(String problem){
            Message m = actionsHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putString(ActionsHandler.REPORT_PROBLEM_HANDLER_MSG, problem);
            m.setData(b);
            actionsHandler.sendMessage(m);
        }

        private void updateStateMessage(String stateName){
            Message m = actionsHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putString(ActionsHandler.BIKE_STATE_MSG, stateName);
            m.setData(b);
            actionsHandler.sendMessage(m);
        }

        private void showTapOverlay(){
            Message m = actionsHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putBoolean(ActionsHandler.SHOW_TAP_OVERLAY, true);
            m.setData(b);
            actionsHandler.sendMessage(m);
        }

        private void setAlarmsSwitchEnabled(boolean enabled){
            Message m = actionsHandler.obtainMessage();
            Bundle b = new Bundle();
            m.setData(b);
            b.putBoolean(ActionsHandler.ALARM_SWITCH_ENABLED, enabled);
            actionsHandler.sendMessage(m);
        }

        private void setAlarmsSwitchState(boolean enabled){
            Message m = actionsHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putBoolean(ActionsHandler.ALARM_SWITCH_STATE, enabled);
            m.setData(b);
            actionsHandler.sendMessage(m);
        }

        private void showCargoUnlock(){
            Message m = actionsHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putBoolean(ActionsHandler.SHOW_CARGO_UNLOCK, true);
            m.setData(b);
            actionsHandler.sendMessage(m);
        }

        @Override
        public void run() {
            // Each tick sleeps 250 ms first, so every timeout below is checked at that
            // granularity.
            while (isRunning) {
                try {
                    Thread.sleep(250);
                } catch(Exception ex) {
                    // An interrupted sleep finishes the activity, but the current tick still runs.
                    finish();
                }
                switch (state) {
                    case INIT:
                        // Start the bike initialization
                        lockState = Constants.BLE_LOCK_IN_CHARGE;
                        serviceState = Constants.BLE_STATE_ERROR;
                        problemMessage = "";
                        isSelected = false;
                        // isRented follows the Bike passed in the intent. Later it becomes true
                        // only through the first unlock notification in IDLE.
                        isRented = (bike != null) && bike.isRented();
                        break;
                    case WAIT_PASSWORD:
                        // A timeout or any reply moves on to GET_SERVICE_STATE. A timeout or a
                        // rejected reply also restores the default password.
                        if ((System.currentTimeMillis() - sendTimestamp) >= Constants.BLE_RESP_TIMEOUT) {
                            password = "123ABC";
                            state = GET_SERVICE_STATE;
                        }
                        if (!response.isEmpty()) {
                            if (!BleCommands.parseResponse(response, Constants.BLE_CMD_SEND_PASSWORD)) {
                                password = "123ABC";
                            }
                            state = GET_SERVICE_STATE;
                        }
                        break;
                    case GET_SERVICE_STATE:
                        // Sends a fresh state request with a full retry count.
                        response = "";
                        attempts = Constants.BLE_ATTEMPTS;
                        sendTimestamp = System.currentTimeMillis();
                        getServiceState();
                        state = WAIT_SERVICE_STATE;
                        break;
                    case WAIT_SERVICE_STATE:
                        // If attempts starts at 3, the request is sent once and resent after the
                        // first and second timeouts. The third timeout gives up with a
                        // communication error. A reply that arrives in the same tick is still
                        // checked below.
                        if ((System.currentTimeMillis() - sendTimestamp) >= Constants.BLE_RESP_TIMEOUT) {
                            attempts--;
                            if (attempts > 0) {
                                sendTimestamp = System.currentTimeMillis();
                                getServiceState();
                            } else {
                                problemMessage = getResources().getString(R.string.report_comm_error);
                                state = ERROR;
                            }
                        }
                        if (!response.isEmpty()) {
                            if (BleCommands.parseResponse(response, Constants.BLE_CMD_GET_STATE)) {
                                // A rented bike must report the rented service state, and a fresh
                                // bike the available state.
                                byte expectedServiceState = Constants.BLE_STATE_AVAILABLE;
                                if (isRented){
                                    expectedServiceState = Constants.BLE_STATE_RENTED;
                                }
                                // The service state is the third character of the reply. A shorter
                                // reply keeps the previous value, which starts as BLE_STATE_ERROR.
                                if(response.length()>=8){
                                    serviceState = (byte)response.charAt(2);     // Get the service state
                                }
                                if (serviceState == expectedServiceState) {  // Check service state matches expectations
                                    char alarmState = response.charAt(7);
                                    // A rented bike goes straight to IDLE with its controls
                                    // enabled. A fresh bike is selected and then waits for the
                                    // rent.
                                    if (isRented) {
                                        if (lockState == Constants.BLE_LOCK_UNLOCKED) {
                                            updateLockState(false);
                                        } else {
                                            updateLockState(true);
                                        }
                                        response = "";
                                        updateStateMessage("");
                                        // The enable message goes first because enabling also
                                        // unchecks the toggle. Messages are handled in the order
                                        // sent, so the saved alarm state wins.
                                        setAlarmsSwitchEnabled(true);
                                        setAlarmsSwitchState(bike.areAlarmsEnabled());

                                        if (bike.getBikeType().getId() == Constants.BIKE_TYPE_CARGO) {
                                            showCargoUnlock();
                                        }

                                        state = IDLE;
                                    } else {
                                        select();
                                    }

                                } else if ((serviceState == Constants.BLE_STATE_AVAILABLE) && (expectedServiceState == Constants.BLE_STATE_RENTED)) {
                                    // Return the bike
                                    if (bike != null) {
                                        // The lock reports available while a rented state was
                                        // expected, so the ride is returned through the API and
                                        // the machine stops in RETURN. Without rent info, only the
                                        // stop happens.
                                        if (bike.getRentInfo() != null) {
                                            waitReturn = true;
                                            apiService.returnBike(accessToken, bike.getLockId(), bike.getRentInfo().getId());
                                        }
                                    }
                                    state = RETURN;
                                } else {
                                    problemMessage = getResources().getString(R.string.report_wrong_state);
                                    state = ERROR;
                                }
                            } else {
                                // A reply that does not parse as a state answer drops the stored
                                // bike before the error is reported.
                                problemMessage = getResources().getString(R.string.report_wrong_state);
                                rentedBikeManager.removeBike();
                                state = ERROR;
                            }
                        }
                        break;
                    case WAIT_SELECT:
                        // A deselect acknowledgement is ignored here
                        if (!response.isEmpty() && !BleCommands.parseResponse(response, Constants.BLE_CMD_DESELECT)) {
                            // A select acknowledgement records the time used by IDLE's selection
                            // timeout. Any other reply that is not a deselect acknowledgement is
                            // an error.
                            if (BleCommands.parseResponse(response, Constants.BLE_CMD_SELECT)) {
                                isSelected = true;
                                response = "";
                                selectTimestamp = System.currentTimeMillis();
                                state = WAIT_RENT_ACK;
                            } else {
                                problemMessage = getResources().getString(R.string.report_select_error);
                                state = ERROR;
                            }
                        }
                        // On timeout, only the select command is resent, not the deselect.
                        if ((System.currentTimeMillis() - sendTimestamp) >= Constants.BLE_RESP_TIMEOUT) {
                            attempts--;
                            if (attempts > 0) {
                                sendTimestamp = System.currentTimeMillis();
                                selectBike();
                            } else {
                                problemMessage = getResources().getString(R.string.report_select_error);
                                state = ERROR;
                            }
                        }
                        break;
                    case WAIT_RENT_ACK:
                        // Waits here until RENT_OK in manageApiResult marks the Bike rented on the
                        // main thread.
                        if (bike.isRented()) {
                            // The overlay appears only after the rider confirmed the rent in the
                            // dialog.
                            if (showTapToUnlock()) {
                                showTapOverlay();
                            }
                            if (lockState == Constants.BLE_LOCK_UNLOCKED) {
                                updateLockState(false);
                            } else {
                                updateLockState(true);
                            }
                            updateStateMessage("");
                            setAlarmsSwitchEnabled(true);
                            setAlarmsSwitchState(bike.areAlarmsEnabled());

                            if (bike.getBikeType().getId() == Constants.BIKE_TYPE_CARGO) {
                                showCargoUnlock();
                            }

                            state = IDLE;
                        }
                        break;
                    case IDLE:
                        // We're idle here, just wait for user input
                        // If unused, finish after some time
                        if (!(waitReturn || (!isSelected)) && (System.currentTimeMillis() - selectTimestamp) >= Constants.BLE_SELECT_TIMEOUT && !bike.isRented()) {
                            // Reached when the bike is still selected, no return is pending, and
                            // the bike was not rented within BLE_SELECT_TIMEOUT of the select
                            // acknowledgement.
                            finish();
                        }
                        // Stops once a pending return has been answered. If a rent was also
                        // requested, its answer must have arrived too.
                        if (waitReturn && returnCompleted) {
                            if (waitRentInfo) {
                                if (rentCompleted) {
                                    // Disconnect
                                    state = RETURN;
                                }
                            } else {
                                // Disconnect
                                state = RETURN;
                            }
                        }
                        if (!response.isEmpty()) {
                            // If the bike is already counted as rented, an unlock notification
                            // reports the open state to the API. On a fresh rent it only marks the
                            // lock as rented, which also stops back press from returning the bike.
                            if (BleCommands.parseResponse(response, Constants.BLE_NOTIFY_UNLOCK)) {
                                response = "";
                                if (isRented) {
                                    apiService.updateLockStatus(accessToken, bike.getLockId(), true);
                                } else {
                                    isRented = true;
                                }

                                if (isSelected) {
                                    isSelected = false;
                                }

                                updateLockState(false);
                            } else if (BleCommands.parseResponse(response, Constants.BLE_NOTIFY_LOCK)) {
                                // The third character is compared with two values.
                                // BLE_LOCK_IN_CHARGE starts a return when rent info exists.
                                // BLE_LOCK_SELF_LOCKED reports the closed state and shows the
                                // locked view. Any other value only clears the reply.
                                if(response.length()>=3){
                                    if (response.charAt(2) == Constants.BLE_LOCK_IN_CHARGE) {
                                        if (bike != null) {
                                            if (bike.getRentInfo() != null) {
                                                waitReturn = true;
                                                apiService.returnBike(accessToken, bike.getLockId(), bike.getRentInfo().getId());
                                            }
                                        }
                                    } else if (response.charAt(2) == Constants.BLE_LOCK_SELF_LOCKED) {
                                        if (isSelected) {
                                            isSelected = false;
                                        }
                                        apiService.updateLockStatus(accessToken, bike.getLockId(), false);
                                        updateLockState(true);
                                    }
                                }
                                response = "";
                            } else if (BleCommands.parseResponse(response, Constants.BLE_NOTIFY_ALARMS_CODE)) {
                                // A negative code is ignored. The alarms count as on for
                                // BLE_ALARM_CODE or BLE_NO_ALARMS_CODE and as off for any other
                                // code, and the result is saved with the bike.
                                int alarmCode = BleCommands.getAlarmCode(response);
                                if (alarmCode >= 0) {
                                    boolean alarmsOn = (alarmCode == Constants.BLE_ALARM_CODE) || (alarmCode == Constants.BLE_NO_ALARMS_CODE);
                                    bike.setAlarmsEnabled(alarmsOn);
                                    setAlarmsSwitchState(bike.areAlarmsEnabled());
                                    rentedBikeManager.setBike(bike);
                                }
                                response = "";
                            } else if (BleCommands.parseResponse(response, Constants.BLE_NOTIFY_ALARMS_OFF)) {
                                bike.setAlarmsEnabled(false);
                                setAlarmsSwitchState(bike.areAlarmsEnabled());
                                rentedBikeManager.setBike(bike);
                                response = "";
                            } else {
                                // Unrecognised replies are discarded so they do not block later
                                // ones.
                                response = "";
                            }
                        }
                        break;
                    case ERROR:
                        // The loop ends after this tick. The problem dialog, posted to the main
                        // thread, finishes the activity when it closes.
                        isRunning = false;
                        reportProblem(problemMessage);
                        break;
                    case RETURN:
                        // Return the bike
                        isRunning = false;
                        // Ends the loop and drops the connection. The API return result then
                        // decides between finishing and the feedback screen.
                        if (isConnected) {
                            bikeService.disconnect();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Applies the machine's requests to views on the main thread. Each message's bundle is checked
     * against the keys in a fixed order, and only the first match is acted on.
     */
    private class ActionsHandler extends Handler {
        protected static final String LOCK_STATE_HANDLER_MSG = "update.lock.state";
        protected static final String REPORT_PROBLEM_HANDLER_MSG = "report.problem";
        protected static final String BIKE_STATE_MSG = "bike.state";
        protected static final String SHOW_TAP_OVERLAY = "show.tap.overlay";
        protected static final String ALARM_SWITCH_ENABLED = "alarm.switch.enabled";
        protected static final String ALARM_SWITCH_STATE = "alarm.switch.state";
        protected static final String SHOW_CARGO_UNLOCK = "cargo.unlock.state";

        @Override
        public void handleMessage(final Message msg) {
            Bundle b = msg.getData();
            if(b.containsKey(LOCK_STATE_HANDLER_MSG)){
                setLockViewState(b.getBoolean(LOCK_STATE_HANDLER_MSG));
            } else if(b.containsKey(REPORT_PROBLEM_HANDLER_MSG)){
                reportProblem(true, b.getString(REPORT_PROBLEM_HANDLER_MSG));
            } else if(b.containsKey(BIKE_STATE_MSG)){
                tvLockTime.setText(b.getString(BIKE_STATE_MSG));
            } else if(b.containsKey(SHOW_TAP_OVERLAY)){
                flTapToUnlock.setVisibility(View.VISIBLE);
            } else if(b.containsKey(ALARM_SWITCH_ENABLED)){
                // Enabling or disabling also unchecks the toggle, so a state message must follow
                // to show the real alarm state.
                llAlarmSwitch.setEnabled(b.getBoolean(ALARM_SWITCH_ENABLED));
                tbAlarm.setEnabled(b.getBoolean(ALARM_SWITCH_ENABLED));
                tbAlarm.setChecked(false);
            } else if(b.containsKey(ALARM_SWITCH_STATE)){
                tbAlarm.setChecked(b.getBoolean(ALARM_SWITCH_STATE));
            } else if(b.containsKey(SHOW_CARGO_UNLOCK)){
                llCargoUnlock.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void manageBleResult(BleServiceResult result) {
        int resCode = result.getResult();
        switch (resCode) {
            case BleServiceResult.BLE_CONNECTED:
                isConnected = true;
                // The password is cleared here, and initialize sets it to the default before the
                // first command.
                password = "";
                connectionEstablished = true;
                // A rented bike resumes its timer. Otherwise the rider must confirm the rent
                // before the machine can leave WAIT_RENT_ACK.
                if (bike.isRented()) {
                    startUpdateTimer();
                } else {
                    showConfirmRentDialog();
                }
                if (bikeStateMachine != null) {
                    bikeStateMachine.initialize();
                }
                lockState.setEnabled(true);
                break;

            case BleServiceResult.BLE_DISCONNECTED:
                isConnected = false;
                password = "";
                llAlarmSwitch.setEnabled(false);
                tbAlarm.setEnabled(false);
                llCargoUnlock.setVisibility(View.GONE);
                tvLockTime.setText(R.string.lock_disconnected_info);
                llAlarmSwitch.setEnabled(false);
                lockState.setEnabled(false);
                // If the first connection fails, a rented bike shows where it was last seen, and
                // an unrented one simply closes the screen.
                if (!connectionEstablished) {
                    if (bike.isRented()) {
                        showRentedBikeLocation(bikeLocation);
                    } else {
                        finish();
                    }
                } else {
                    if (updateTimeSubscription != null) {
                        updateTimeSubscription.unsubscribe();
                        updateTimeSubscription = null;
                    }
                    // With a return pending, the screen closes here only if the API has already
                    // answered. Otherwise RETURN_OK or RETURN_ERROR decides what happens next.
                    if (waitReturn) {
                        if (returnCompleted) {
                            finish();
                        }
                    } else {
                        // A drop while the rent dialog is still open closes the screen. Any other
                        // drop reconnects.
                        if ((confirmDialog != null) && (confirmDialog.isShowing())) {
                            finish();
                        } else {
                            reconnect();
                        }
                    }
                }
                break;

            case BleServiceResult.BLE_DATA_RECEIVED:
                // Data and error replies both go to the machine. A newer reply replaces one the
                // machine has not read yet.
                bikeStateMachine.setResponse((String)result.getValue());
                break;

            case BleServiceResult.BLE_ERROR_RECEIVED:
                bikeStateMachine.setResponse((String)result.getValue());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void manageApiResult(ApiServiceResult result) {
        int resCode = result.getResult();
        RentInfo rentInfo;
        switch (resCode) {
            case ApiServiceResult.RENT_OK:
                rentInfo = (RentInfo) result.getValue();
                // A null rent info counts as a failed attempt, the same as RENT_ERROR.
                if (rentInfo != null) {
                    // Marking the Bike rented releases the machine from WAIT_RENT_ACK. Alarms
                    // start off and the bike is saved.
                    bike.setRentInfo(rentInfo);
                    bike.setRented(true);
                    bike.setAlarmsEnabled(false);
                    rentedBikeManager.setBike(bike);
                    Utils.showMessage(findViewById(R.id.lock_coordinator_layout), getResources().getString(R.string.lock_rent_ok));
                    llAlarmSwitch.setEnabled(true);
                    tbAlarm.setEnabled(true);
                    tbAlarm.setChecked(bike.areAlarmsEnabled());

                    if (bike.getBikeType().getId() == Constants.BIKE_TYPE_CARGO) {
                        llCargoUnlock.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With MAX_RENT_ATTEMPTS at 3, the first and second failures retry. The third
                    // reports a problem and finishes when its dialog closes.
                    rentAttempts++;
                    if (rentAttempts >= MAX_RENT_ATTEMPTS) {
                        reportProblem(true,"Cannot rent the bike");
                        Utils.showMessage(findViewById(R.id.lock_coordinator_layout), getResources().getString(R.string.lock_rent_error));
                        rentCompleted = true;
                    } else {
                        apiService.rentBike(accessToken, bike.getLockId());
                    }
                }
                // Set after any RENT_OK result, so IDLE can stop once a pending return has also
                // been answered.
                rentCompleted = true;
                break;

            case ApiServiceResult.RENT_ERROR:
                rentAttempts++;
                if (rentAttempts >= MAX_RENT_ATTEMPTS) {
                    reportProblem(true,"Cannot rent the bike");
                    Utils.showMessage(findViewById(R.id.lock_coordinator_layout), getResources().getString(R.string.lock_rent_error));
                    rentCompleted = true;
                } else {
                    apiService.rentBike(accessToken, bike.getLockId());
                }
                break;

            case ApiServiceResult.REPORT_PROBLEM_OK:
                // The problem report closes the screen whether it was sent or failed.
                finish();
                break;

            case ApiServiceResult.REPORT_PROBLEM_ERROR:
                finish();
                break;

            case ApiServiceResult.RETURN_OK:
                returnCompleted = true;
                // The answer holds the ride's end and distance, which the feedback screen shows.
                rentInfo = (RentInfo) result.getValue();
                if (rentInfo != null) bike.setRentInfo(rentInfo);
                // A return started by back press finishes the screen. Any other return leads to
                // the feedback screen.
                if (finishAfterReturn) {
                    finish();
                } else {
                    showFeedbackScreen();
                }
                break;

            case ApiServiceResult.RETURN_ERROR:
                returnCompleted = true;
                // A failed return is saved with the bike as still needing a return, with alarms
                // off.
                bike.setNeedReturn(true);
                bike.setAlarmsEnabled(false);
                rentedBikeManager.setBike(bike);
                if (finishAfterReturn) {
                    finish();
                } else {
                    showFeedbackScreen();
                }
                break;


            default:
                break;
        }
    }

    /**
     * Handles drawer menu events
     *
     * @param drawerResult drawer menu result to manage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void manageDrawerMenu(DrawerMenuService drawerResult) {
        // The bicycles entry closes this screen and stations opens the map. Other entries go to
        // Utils with DM_BICYCLES passed along.
        int resCode = drawerResult.getResult();
        switch (resCode) {
            case DrawerMenuService.DM_BICYCLES:
                finish();
                break;
            case DrawerMenuService.DM_STATIONS:
                Utils.showMap(this, accessToken, emailAddress);
                break;
            default:
                Utils.manageDrawerMenu(this, resCode, accessToken, emailAddress, DrawerMenuService.DM_BICYCLES);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void manageUiEvent(UiEventResult uiResult) {
        // Logout closes the screen. Other UI events are ignored.
        int resCode = uiResult.getResult();
        switch (resCode) {
            case UiEventResult.UI_LOGOUT:
                finish();
                break;
            default:
                break;
        }
    }
}
