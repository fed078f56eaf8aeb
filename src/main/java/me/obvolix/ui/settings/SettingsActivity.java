/*
 * Shows the settings screen, where the user can log out or change the password, with a toolbar and
 * a navigation drawer. onCreate reads the access token and email from the launching intent and
 * hands them to the two section layouts, then registers the activity on the default EventBus. API
 * outcomes arrive as ApiServiceResult events. A successful logout or password change clears the
 * stored account and returns to MainActivity, while a failure shows a message. Drawer selections
 * arrive as DrawerMenuService events.
 */
package me.obvolix.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mikepenz.materialdrawer.Drawer;

import me.obvolix.MainActivity;
import me.obvolix.R;
import me.obvolix.api.ApiError;
import me.obvolix.api.ApiServiceResult;
import me.obvolix.drawer.DrawerMenu;
import me.obvolix.drawer.DrawerMenuService;
import me.obvolix.manager.AccountManager;
import me.obvolix.ui.UiEventResult;
import me.obvolix.ui.settings.change_password.ChangePasswordLayout;
import me.obvolix.ui.settings.log_out.LogoutLayout;
import me.obvolix.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsActivity extends AppCompatActivity{

    /**
     * These are the intent extra keys the caller uses for the token and the email. A missing extra
     * leaves the matching field null, and that null is passed on to both layouts and the drawer.
     */
    public static final String ACCESS_TOKEN = "access.token";
    public static final String EMAIL_ADDRESS = "email.address";

    @Bind(R.id.logout_section)
    LogoutLayout logoutLayout;

    @Bind(R.id.change_pwd_section)
    ChangePasswordLayout changePwdLayout;

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    /**
     * The drawer is built in onCreate. onBackPressed uses it to close an open drawer instead of
     * leaving the screen.
     */
    private Drawer menu;
    private String accessToken;
    private String emailAddress;

    private AccountManager accountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        // This must follow setContentView so the @Bind fields are found in the inflated layout.
        // Every later line in onCreate relies on them.
        ButterKnife.bind(this);

        // The AccountManager is used only to clear the stored account after a logout or a password
        // change succeeds.
        this.accountManager = new AccountManager(Utils.getActivationPreferencesManager(this));

        this.accessToken = getIntent().getStringExtra(ACCESS_TOKEN);
        this.emailAddress = getIntent().getStringExtra(EMAIL_ADDRESS);

        this.logoutLayout.setEmail(this.emailAddress, this.accessToken);
        this.changePwdLayout.setAccessToken(this.accessToken);

        // Toolbar + Navigation Drawer
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_app_menu);
        this.menu = DrawerMenu.generateDrawerMenu(this, toolbar, this.emailAddress);

        // From here on, both @Subscribe methods receive events on the main thread until unregister
        // runs in onBackPressed or onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and keeps the screen. A later back press, with the
        // drawer closed, unregisters the activity and leaves.
        boolean finish = true;
        if(this.menu.isDrawerOpen()){
            this.menu.closeDrawer();
            finish = false;
        }
        if(finish) {
            EventBus.getDefault().unregister(this);
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Also reached when the screen closes without a back press.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Handles API outcomes for both sections. Result codes not listed in the switch are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void manageApiResult(ApiServiceResult result){
        int resCode = result.getResult();
        switch (resCode) {
            case ApiServiceResult.LOGOUT_OK:
                // Reset stored email address and tokens
                this.accountManager.setAccount(null);

                // The UI_LOGOUT event is posted to the bus for its other subscribers before this
                // activity starts MainActivity and finishes.
                EventBus.getDefault().post(new UiEventResult(UiEventResult.UI_LOGOUT, null));

                // Then close activity
                startActivity(new Intent(SettingsActivity.this, MainActivity.class));
                finish();
                break;
            // A successful password change follows the same steps as a logout: it clears the
            // account, posts UI_LOGOUT, opens MainActivity and finishes.
            case ApiServiceResult.CHANGE_PWD_OK:
                // Reset stored email address and tokens
                this.accountManager.setAccount(null);

                EventBus.getDefault().post(new UiEventResult(UiEventResult.UI_LOGOUT, null));

                // Then close activity
                startActivity(new Intent(SettingsActivity.this, MainActivity.class));
                finish();
                break;
            case ApiServiceResult.LOGOUT_ERROR:
                // Show error message
                Utils.showMessageWithConfirm(findViewById(R.id.settings_coordinator_layout),
                        getResources().getString(R.string.logout_network_error));
                break;
            case ApiServiceResult.CHANGE_PWD_FAILURE:
                // Show error message
                Utils.showMessageWithConfirm(findViewById(R.id.settings_coordinator_layout),
                        getResources().getString(R.string.change_password_network_error));
                break;
            case ApiServiceResult.CHANGE_PWD_ERROR:
                // Show error message
                ApiError error = (ApiError)result.getValue();
                Utils.showMessageWithConfirm(findViewById(R.id.settings_coordinator_layout),
                        error.getValue());
                break;
        }
    }

    /**
     * Drawer choices are handled here. Bicycles finishes this activity, and stations opens the map
     * with the current token and email. Any other code goes to Utils.manageDrawerMenu, with
     * DM_SETTINGS passed as the current screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void manageDrawerMenu(DrawerMenuService result){
        int resCode = result.getResult();
        switch (resCode) {
            case DrawerMenuService.DM_BICYCLES:
                finish();
                break;
            case DrawerMenuService.DM_STATIONS:
                Utils.showMap(this, this.accessToken, this.emailAddress);
                break;
            default:
                Utils.manageDrawerMenu(this, resCode,
                        this.accessToken, this.emailAddress, DrawerMenuService.DM_SETTINGS);
                break;
        }
    }
}
