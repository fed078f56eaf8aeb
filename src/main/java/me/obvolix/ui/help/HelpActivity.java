/*
 * Help screen with a toolbar, a navigation drawer and a list of expandable help entries from
 * HelpAdapter. The access token and email from the intent are only kept to forward to Utils when
 * the user leaves for the map or another drawer destination. Drawer selections and UI events
 * arrive over EventBus on the main thread while the activity is registered. Back first closes an
 * open drawer, and only a press with the drawer closed leaves the screen.
 */
package me.obvolix.ui.help;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mikepenz.materialdrawer.Drawer;

import me.obvolix.R;
import me.obvolix.drawer.DrawerMenu;
import me.obvolix.drawer.DrawerMenuService;
import me.obvolix.ui.UiEventResult;
import me.obvolix.utils.Utils;
import me.obvolix.widgets.DividerItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HelpActivity extends AppCompatActivity {
    public static final String ACCESS_TOKEN = "access.token";
    public static final String EMAIL_ADDRESS = "email.address";

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.rv_help)
    RecyclerView rcHelp;

    private String accessToken;
    private String emailAddress;
    private Drawer menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        ButterKnife.bind(this);

        accessToken = getIntent().getStringExtra(ACCESS_TOKEN);
        emailAddress = getIntent().getStringExtra(EMAIL_ADDRESS);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_app_menu);
        // Built after the toolbar becomes the action bar and gets its icon; onResume and
        // onBackPressed read the resulting field.
        menu = DrawerMenu.generateDrawerMenu(this, toolbar, emailAddress);

        this.rcHelp.setLayoutManager(new LinearLayoutManager(this));
        this.rcHelp.setAdapter(new HelpAdapter(this));
        this.rcHelp.addItemDecoration(new DividerItemDecoration(this));
        // The activity stays subscribed for drawer and UI events until onBackPressed or onDestroy
        // unregisters it when leaving.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes a drawer that was left open when the user comes back to this screen.
        if(menu != null && menu.isDrawerOpen()) {
            menu.closeDrawer();
        }
    }

    @Override
    public void onBackPressed() {
        boolean finish = true;
        // An open drawer consumes the back press: it is closed and the activity stays.
        if(this.menu.isDrawerOpen()) {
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_menu, menu);
        // The shared app menu is reused, with explore shown and monitor hidden on this screen.
        menu.findItem(R.id.menu_explore).setVisible(true);
        menu.findItem(R.id.menu_monitor).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_explore:
                Utils.showMap(this, accessToken, emailAddress);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void manageDrawerMenu(DrawerMenuService result) {
        int resCode = result.getResult();
        switch (resCode) {
            // Bicycles closes this screen instead of opening a new one and stations opens the map;
            // every other code goes to Utils.manageDrawerMenu with DM_HELP passed as the last
            // argument.
            case DrawerMenuService.DM_BICYCLES:
                finish();
                break;
            case DrawerMenuService.DM_STATIONS:
                Utils.showMap(this, accessToken, emailAddress);
                break;
            default:
                Utils.manageDrawerMenu(this, resCode, accessToken, emailAddress, DrawerMenuService.DM_HELP);
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void manageUiEvent(UiEventResult result) {
        int resCode = result.getResult();
        switch(resCode) {
            // Logout closes the help screen; other UI codes are ignored.
            case UiEventResult.UI_LOGOUT:
                finish();
                break;
        }
    }
}
