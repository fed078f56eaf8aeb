/*
 * Main screen that either lists bike locks found nearby over Bluetooth LE or opens the user's
 * rented bike. On each resume it asks the user to turn Bluetooth on if needed, then loads the
 * stored account: with no account it opens the intro screen, with no token it logs in, and
 * otherwise it asks the server for the rented bike. Server, scan and drawer results come back as
 * EventBus events on the main thread, and each handler moves the flow on, mostly by calling
 * getAvailableLocks. That method returns or shows a locally stored bike, or starts a scan whose
 * found MAC addresses are sent to the server; the answer fills the list or opens a dialog.
 * currentBike, cloudBike, isCloudAvailable and scanInProgress are shared between these steps and
 * decide which branch runs.
 */
package me.obvolix;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.materialdrawer.Drawer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import me.obvolix.api.ApiService;
import me.obvolix.api.ApiServiceResult;
import me.obvolix.api.response.RentedResponse;
import me.obvolix.ble.BleScanCallback;
import me.obvolix.ble.BleServiceResult;
import me.obvolix.data.Bike;
import me.obvolix.data.Location;
import me.obvolix.drawer.DrawerMenu;
import me.obvolix.drawer.DrawerMenuService;
import me.obvolix.manager.AccountManager;
import me.obvolix.manager.BleManager;
import me.obvolix.manager.RentedBikeManager;
import me.obvolix.ui.intro.IntroActivity;
import me.obvolix.ui.lock.LockActivity;
import me.obvolix.ui.main.BikesListView;
import me.obvolix.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MainActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request codes that let onActivityResult tell the Bluetooth-enable prompt apart from the
     * intro screen.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_CODE_LOGIN = 2;

    private Context context;
    /**
     * True once the server has answered the rented-bike request, with a bike or an error, and
     * false when it could not be reached; getAvailableLocks uses it to decide whether a stored
     * bike the server does not report is stale or should still be shown.
     */
    private boolean isCloudAvailable;
    /**
     * Set while a BLE scan runs; it keeps getAvailableLocks from starting a second scan and tells
     * onPause, the drawer and the map button whether stopScan is needed. Cleared by stopScan or by
     * the scan-done event.
     */
    private boolean scanInProgress;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BleManager bleManager;
    private BleScanCallback scanCallback;

    private RentedBikeManager rentedBikeManager;
    private AccountManager accountManager;
    private ApiService apiService;

    private Drawer menu;

    /**
     * Bike as stored locally by rentedBikeManager, reloaded at the start of getAvailableLocks.
     */
    private Bike currentBike;
    /**
     * Rented bike reported by the server; null when the server reported none, failed, or after a
     * return.
     */
    private Bike cloudBike;
    /**
     * Location from the last rented-bike response, passed on to LockActivity; stays null until
     * such a response arrives.
     */
    private Location bikeLocation;

    /**
     * Ticker that updates the countdown text during a scan; unsubscribed when the scan stops or
     * finishes.
     */
    private Subscription updateProgressTime;
    BikesListView bikesListView;
    /**
     * Dialog currently shown by showNoBikes, kept so hideDialog can dismiss it before a new dialog
     * or a new scan.
     */
    private MaterialDialog dialog;

    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.refresh) SwipeRefreshLayout listRefresh;
    @Bind(R.id.list) ListView bikesList;
    @Bind(R.id.progress_container) RelativeLayout progressContainer;
    @Bind(R.id.scan_time) TextView progressTime;


    /*-------------------------------------------------------------------------------------------*\
    | LIFECYCLE
    \*-------------------------------------------------------------------------------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;

        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout, and must come before any use of toolbar or the list.
        ButterKnife.bind(this);

        /* Toolbar */
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_app_menu);
        getSupportActionBar().setTitle(R.string.main_label);

        /* Check if BLE is supported by device */
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }

        apiService = new ApiService();
        rentedBikeManager = new RentedBikeManager(Utils.getLockPreferencesManager(this));

        listRefresh.setOnRefreshListener(this);
        listRefresh.setColorSchemeResources(R.color.orange);

        /* List of available bikes */
        bikesListView = new BikesListView(this);
        // The adapter is created once; scan results later replace its contents through setDevices.
        bikesList.setAdapter(bikesListView);
        bikesList.setOnItemClickListener(this);

        /* Init variables */
        isCloudAvailable = false;
        scanInProgress = false;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_menu, menu);
        // On this screen only the explore (map) action is visible; the monitor action is hidden.
        menu.findItem(R.id.menu_explore).setVisible(true);
        menu.findItem(R.id.menu_monitor).setVisible(false);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.menu_explore:
                // Opens the map with the stored account's token and email.
                Utils.showMap(this, accountManager.getAccount().getToken(), accountManager.getAccount().getEmail());
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }


    /**
     * Unregistering here means results posted while the activity is paused are not delivered to
     * its handlers; a running scan is stopped so it does not go on in the background.
     */
    @Override
    protected void onPause() {
        /* Unregister Event Bus */
        EventBus.getDefault().unregister(this);

        /* Stop BLE scan in background */
        if (scanInProgress) stopScan();

        super.onPause();
    }


    /**
     * Registration comes before bleInit because bleInit can start the login or rented-bike
     * requests whose results arrive as events. Because this runs on every resume, coming back from
     * the intro screen or LockActivity re-runs the whole start-up flow.
     */
    @Override
    protected void onResume() {
        /* Register Event Bus */
        EventBus.getDefault().register(this);

        /* Close navigation drawer */
        if (menu != null && menu.isDrawerOpen()) menu.closeDrawer();

        /* BLE initialization */
        bleInit();

        super.onResume();
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when no drawer is open does it leave the screen.
        if (menu != null && menu.isDrawerOpen()) {
            menu.closeDrawer();
        } else {
            super.onBackPressed();
            finish();
        }
    }


    /*-------------------------------------------------------------------------------------------*\
    | START ACTIVITY FOR RESULT
    \*-------------------------------------------------------------------------------------------*/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes finish the activity when the user declines. On success nothing else
        // happens here, because onResume follows the result and calls bleInit, which restarts the
        // flow with Bluetooth on or with the new account stored.
        switch (requestCode) {
            /* BLUETOOTH REQUEST */
            case REQUEST_ENABLE_BT:
                if (resultCode != RESULT_OK) {
                    finish();
                }
                break;

            /* LOGIN ACTIVITY */
            case REQUEST_CODE_LOGIN:
                if (resultCode != RESULT_OK) {
                    finish();
                }
                // falls through

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    /*-------------------------------------------------------------------------------------------*\
    | LISTENERS
    \*-------------------------------------------------------------------------------------------*/

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the tapped lock, taken from the adapter by list position, in LockActivity.
        showBike(bikesListView.getItem(position));
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh re-runs the whole check: pending return, stored bike, then scan.
        getAvailableLocks();
    }


    /*-------------------------------------------------------------------------------------------*\
    | SELF METHODS
    \*-------------------------------------------------------------------------------------------*/

    private void startApplication() {
        // Load data from shared preference
        accountManager = new AccountManager(Utils.getActivationPreferencesManager(this));

        // Check if is logged
        if (accountManager.getAccount() == null) {
            // No stored account, so the intro screen is opened for result and its outcome is
            // handled in onActivityResult.
            showLoginActivity();
        } else {
            login();
        }
    }


    /**
     * Without a token, the stored email and password are sent to the server and the LOGIN_OK event
     * continues the flow. With a token, the drawer is built at once and the rented bike is
     * requested.
     */
    private void login() {
        // Check if we have token for request
        if (accountManager.getAccount().getToken() == null) {
            apiService.login(accountManager.getAccount().getEmail(), accountManager.getAccount().getPassword());
        } else {
            menu = DrawerMenu.generateDrawerMenu(this, toolbar, accountManager.getAccount().getEmail());
            getRentedBike();
        }
    }


    /**
     * The answer arrives as a GET_RENTED_BIKE_OK, _ERROR or _FAILURE event in manageApiResult.
     */
    private void getRentedBike() {
        apiService.getRentedBike(accountManager.getAccount().getToken());
    }


    /**
     * Dismisses the current dialog, if any, and forgets it, so a second call does nothing.
     */
    private void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }


    /**
     * Gets the adapter on every resume. When Bluetooth is off it asks the user to turn it on and
     * the flow continues after the answer; otherwise it starts the account check at once.
     */
    private void bleInit() {
        bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }

        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            startApplication();
        }
    }


    /**
     * Decides what the main screen shows. A stored bike that needs returning is returned to the
     * server and treated as absent, so a scan starts at once. With no stored bike it scans. A
     * stored bike is shown when the server is unreachable, dropped when the server has none, and
     * shown when its lock MAC matches the server's bike.
     */
    private void getAvailableLocks() {
        currentBike = rentedBikeManager.getBike();
        boolean waitReturn = false;

        if (currentBike != null && currentBike.needReturn()) {
            apiService.returnBike(
                    accountManager.getAccount().getToken(),
                    currentBike.getLockId(),
                    currentBike.getRentInfo().getId()
            );

            /* Return pending */
            currentBike = null;
            waitReturn = true;
        }

        if (currentBike == null) {
            // A scan that is already running is left alone rather than started twice.
            if (scanInProgress) return;

            // If user doesn't have booked bike, check available locks

            // Show the scan progress
            bikesList.setVisibility(View.GONE);
            // The progress view replaces the list while scanning, and any open dialog is closed.
            progressContainer.setVisibility(View.VISIBLE);
            progressTime.setVisibility(View.VISIBLE);
            hideDialog();

            progressTime.setText("");

            scanInProgress = true;

            // Start time for the countdown; the ticker works from wall-clock time, not from its
            // tick count.
            final long startTimestamp = System.currentTimeMillis();

            // Use this to display seconds left of loader
            updateProgressTime = Observable.interval(250, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(new Action1<Long>() {
                        // Fires every 250 ms and is observed on the main thread, so the TextView
                        // can be written here.
                        @Override
                        public void call(Long aLong) {
                            // Whole seconds since the scan started. The text stays empty for the
                            // first two seconds and then counts down from 6: for example, 3.4 s
                            // elapsed gives 3 and shows "3".
                            int elapsedSeconds = (int) ((System.currentTimeMillis() - startTimestamp) / 1000);
                            if (elapsedSeconds < 2) return;
                            progressTime.setText(String.format("%d", 6 - elapsedSeconds));
                        }
                    });

            // Starts the scan
            bleManager = new BleManager(bluetoothManager, bluetoothAdapter);
            scanCallback = bleManager.getScanCallback();

            // Starts scanning
            bleManager.startBleScan(scanCallback);
        } else if (cloudBike == null) {
            if (isCloudAvailable) {
                // Cloud has no rented bike: clear local data
                rentedBikeManager.removeBike();
                getAvailableLocks();
            } else {
                // If cloud is not reachable, show rented bike
                showBike(currentBike);
            }
        } else {
            // Both bikes exist; the stored bike is shown only when its lock MAC equals the
            // server's.
            if (currentBike.getLockMac().contentEquals(cloudBike.getLockMac()) && !waitReturn) {
                // We have rented bike so show it
                showBike(currentBike);
            }
        }
    }


    /**
     * Shows the list in place of the progress view and ends the pull-to-refresh spinner.
     */
    private void showAvailableLocks() {
        bikesList.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
        progressTime.setVisibility(View.GONE);
        listRefresh.setRefreshing(false);
    }


    /**
     * networkError selects a dialog with only a retry button; otherwise the user can retry or open
     * the map. Neither dialog can be cancelled, so the user must press one of its buttons.
     */
    private void showNoBikes(boolean networkError) {
        listRefresh.setRefreshing(false);
        hideDialog();

        if (networkError) {
            dialog = new MaterialDialog.Builder(this)
                    .title(R.string.main_locks_error_title)
                    .content(R.string.main_locks_error_content)
                    .cancelable(false)
                    .positiveText(R.string.main_locks_error_try_again)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Retry runs the full check again, which may start a new scan.
                            getAvailableLocks();
                        }
                    })
                    .show();
        } else {
            dialog = new MaterialDialog.Builder(this)
                    .title(R.string.main_no_locks_title)
                    .content(R.string.main_no_locks_content)
                    .cancelable(false)
                    .positiveText(R.string.main_no_locks_go_to_map)
                    .negativeText(R.string.main_no_locks_refresh)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            getAvailableLocks();
                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Any running scan is stopped before leaving for the map.
                            if (scanInProgress) stopScan();
                            Utils.showMap(context, accountManager.getAccount().getToken(), accountManager.getAccount().getEmail());
                        }
                    })
                    .show();
        }
    }


    /**
     * Remembers the bike and opens LockActivity with the token, email, bike and location as
     * extras. SINGLE_TOP keeps a second LockActivity from being stacked when one is already on
     * top.
     */
    private void showBike(@NonNull Bike bike) {
        currentBike = bike;

        Intent intent = new Intent(this, LockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("access.token", accountManager.getAccount().getToken());
        intent.putExtra("email.address", accountManager.getAccount().getEmail());
        intent.putExtra("parcel.bike", currentBike);
        intent.putExtra("parcel.location", bikeLocation);
        startActivity(intent);
    }


    /**
     * Opened for result so onActivityResult can close this screen when the intro ends without
     * success.
     */
    private void showLoginActivity() {
        Intent intent = new Intent(this, IntroActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }


    /**
     * The scan is stopped only if this activity started one (scanCallback set), and the ticker
     * reference is cleared so a later call skips it.
     */
    private void stopScan() {
        if (scanCallback != null) {
            bleManager.stopBleScan(scanCallback);
            scanInProgress = false;
        }

        if (updateProgressTime != null) {
            updateProgressTime.unsubscribe();
            updateProgressTime = null;
        }
    }


    /*-------------------------------------------------------------------------------------------*\
    | EVENT BUS RESULT
    \*-------------------------------------------------------------------------------------------*/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void manageApiResult(ApiServiceResult result) {
        final int resCode = result.getResult();

        switch (resCode) {
            // The server requires a login, so the intro screen is opened again.
            case ApiServiceResult.LOGIN_ERROR: // login required
                showLoginActivity();
                break;

            case ApiServiceResult.LOGIN_OK: // token received
                // The new token is stored, the drawer is built and the account is saved before the
                // rented-bike request, which needs the token.
                accountManager.getAccount().setToken((String) result.getValue());
                menu = DrawerMenu.generateDrawerMenu(this, toolbar, accountManager.getAccount().getEmail());
                accountManager.setAccount(accountManager.getAccount());

                // Get rented bike after token creation
                getRentedBike();
                break;

            case ApiServiceResult.LOCKS_BY_MAC_OK: // available locks received
                // A non-empty result fills and shows the list; an empty one opens the no-bikes
                // dialog with refresh and map buttons.
                List<Bike> bikes = (List<Bike>) result.getValue();
                if (bikes.size() > 0) {
                    bikesListView.setDevices(bikes);
                    showAvailableLocks();
                    break;
                } else {
                    showNoBikes(false);
                }
                break;

            case ApiServiceResult.LOCKS_BY_MAC_ERROR: // locks request failed
                // The request failed, so the retry-only dialog is shown.
                showNoBikes(true);
                break;

            case ApiServiceResult.GET_RENTED_BIKE_OK: // rented bike received
                RentedResponse rentedResponse = (RentedResponse) result.getValue();
                // Both cloud fields are replaced from the response, and the server is marked
                // reachable.
                cloudBike = rentedResponse.getBike();
                bikeLocation = rentedResponse.getLocation();
                isCloudAvailable = true;

                // Check if there is bike on manager
                if (cloudBike != null) {
                    currentBike = rentedBikeManager.getBike();

                    // A stored bike that still needs returning is kept as it is so that
                    // getAvailableLocks returns it. Otherwise the server's bike replaces the
                    // stored one, marked as rented and keeping the stored bike's alarm setting
                    // when there was one.
                    if (currentBike == null || !currentBike.needReturn()) {
                        cloudBike.setRented(true);

                        if (currentBike != null) {
                            cloudBike.setAlarmsEnabled(currentBike.areAlarmsEnabled());
                        }
                        rentedBikeManager.setBike(cloudBike);
                    }
                }

                // Get available locks
                getAvailableLocks();
                break;

            case ApiServiceResult.GET_RENTED_BIKE_ERROR:
                // The server answered with an error, so it counts as reachable with no rented
                // bike, and getAvailableLocks will clear any stored bike.
                cloudBike = null;
                isCloudAvailable = true;
                getAvailableLocks();
                break;

            // The server could not be reached, so a local bike is still shown.
            case ApiServiceResult.GET_RENTED_BIKE_FAILURE:
                // Unlike the error case, a false isCloudAvailable keeps any stored bike instead of
                // clearing it; with none, a scan starts.
                cloudBike = null;
                isCloudAvailable = false;
                getAvailableLocks();
                break;

            case ApiServiceResult.RETURN_OK: // bike returned
                // After a return, both the in-memory and the stored bike are cleared, so the next
                // check starts a scan.
                cloudBike = null;
                currentBike = null;
                rentedBikeManager.removeBike();
                getAvailableLocks();
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void manageBleResult(BleServiceResult result) {
        final int resCode = result.getResult();

        switch (resCode) {
            case BleServiceResult.BLE_SCAN_DONE: // scan finished with found devices
                // The scan ended by itself, so the flag and ticker are reset here directly instead
                // of through stopScan, which would also try to stop the scan.
                scanInProgress = false;
                if (updateProgressTime != null){
                    updateProgressTime.unsubscribe();
                    updateProgressTime = null;
                }

                List<BluetoothDevice> devices = (List<BluetoothDevice>) result.getValue();
                // Found MAC addresses are joined with commas: devices with addresses A and B give
                // "A,B", and no devices give an empty string. The server's answer arrives as
                // LOCKS_BY_MAC_OK or LOCKS_BY_MAC_ERROR.
                StringBuilder builder = new StringBuilder();
                for (BluetoothDevice device : devices) {
                    if (builder.length() > 0) {
                        builder.append(',');
                    }
                    builder.append(device.getAddress());
                }

                apiService.getLocksByMac(
                        accountManager.getAccount().getToken(),
                        builder.toString()
                );
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void manageDrawerMenu(DrawerMenuService result) {
        final int resCode = result.getResult();

        switch (resCode) {
            case DrawerMenuService.DM_BICYCLES: // main view
                // The running scan is stopped first, because getAvailableLocks returns early while
                // scanInProgress is set; this way a fresh scan starts.
                if (scanInProgress) stopScan();
                getAvailableLocks();
                break;

            case DrawerMenuService.DM_STATIONS: // map
                // The map entry stops scanning before leaving the screen.
                if (scanInProgress) stopScan();
                Utils.showMap(this, accountManager.getAccount().getToken(), accountManager.getAccount().getEmail());
                break;

            default:
                // Any other entry is passed to Utils, with DM_BICYCLES given as this screen's own
                // entry.
                Utils.manageDrawerMenu(this, resCode, accountManager.getAccount().getToken(), accountManager.getAccount().getEmail(), DrawerMenuService.DM_BICYCLES);
                break;
        }
    }

}
