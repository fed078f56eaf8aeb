/*
 * Screen listing safety instructions, with a toolbar, a navigation drawer and a floating help
 * menu. onCreate reads an access token and an e-mail address from the launching intent and passes
 * them to the Utils helpers for the map, drawer and floating menu. The floating menu hides while
 * the list scrolls and comes back when scrolling stops. Drawer choices and UI events arrive over
 * the default EventBus on the main thread, so the subscription made in onCreate must be dropped
 * before the screen goes away.
 */
package me.obvolix.ui.safety;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.clans.fab.FloatingActionMenu;
import com.mikepenz.materialdrawer.Drawer;

import me.obvolix.Constants;
import me.obvolix.R;
import me.obvolix.drawer.DrawerMenu;
import me.obvolix.drawer.DrawerMenuService;
import me.obvolix.ui.UiEventResult;
import me.obvolix.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SafetyActivity extends AppCompatActivity implements View.OnClickListener {

    @Bind(R.id.lst_safety_instructions) ListView lstInstructions;
    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.fb_help_call) FloatingActionMenu btnHelpOption;

    private Drawer menu;
    private String accessToken;
    private String emailAddress;
    /**
     * Intent extra keys under which the caller puts the token and e-mail address.
     */
    public static final String ACCESS_TOKEN = "access.token";
    public static final String EMAIL_ADDRESS = "email.address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety);
        ButterKnife.bind(this);
        // getStringExtra gives null when the extra is absent, and the null is passed on as is.
        accessToken = getIntent().getStringExtra(ACCESS_TOKEN);
        emailAddress = getIntent().getStringExtra(EMAIL_ADDRESS);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_app_menu);

        Utils.createFloatingMenu(this, btnHelpOption, this, false);

        // Kept so onResume and onBackPressed can check and close the drawer.
        menu = DrawerMenu.generateDrawerMenu(this, toolbar, emailAddress);

        lstInstructions.setAdapter(new SafetyAdapter(this));

        lstInstructions.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Idle shows the menu again; any other state, a touch scroll or a fling, first
                // closes an open menu and then hides it, so it never stays expanded over a moving
                // list.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    btnHelpOption.showMenu(false);
                } else {
                    if (btnHelpOption.isOpened()) {
                        btnHelpOption.close(false);
                    }
                    btnHelpOption.hideMenu(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Needed for the two subscriber methods below; unregistered in onBackPressed just before
        // finishing, or in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to this screen closes the drawer and help menu, so neither is still open
        // from before.
        if (menu != null && menu.isDrawerOpen()) {
            menu.closeDrawer();
        }
        if (btnHelpOption != null && btnHelpOption.isOpened()) {
            btnHelpOption.close(true);
        }
    }

    @Override
    public void onBackPressed() {
        // A back press closes the help menu and the drawer, both if both are open; only when
        // neither was open does it unregister and leave the screen.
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.app_menu, menu);
        // The shared app_menu is trimmed for this screen: explore shown, monitor hidden.
        menu.findItem(R.id.menu_explore).setVisible(true);
        menu.findItem(R.id.menu_monitor).setVisible(false);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Views without a tag are ignored; the tag names the chosen floating-menu option, and
        // FAB_SAFETY_TAG tells the helper which screen is calling.
        final Object tag = v.getTag();
        if (tag != null) {
            Utils.manageFloatingMenu(this, tag, accessToken, emailAddress, Constants.FAB_SAFETY_TAG);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        // Only menu_explore is handled here, by opening the map; every other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.menu_explore:
                Utils.showMap(this, accessToken, emailAddress);
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }

        return res;
    }

    /**
     * Manage drawer menu events coming from the <code>EventBus</code>.
     *
     * @param service the service.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void manageDrawerMenu(final DrawerMenuService service) {
        // Code 1 finishes and code 2 opens the map; any other code goes to the shared handler,
        // with this screen's own code, 6.
        final int resCode = service.getResult();
        switch (resCode) {
            case DrawerMenuService.DM_BICYCLES:
                finish();
                break;
            case DrawerMenuService.DM_STATIONS:
                Utils.showMap(this, accessToken, emailAddress);
                break;
            default:
                Utils.manageDrawerMenu(this, resCode, accessToken, emailAddress, DrawerMenuService.DM_SAFETY);
                break;
        }
    }

    /**
     * Manage UI events coming from the <code>EventBus</code>.
     *
     * @param uiEventResult the result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void manageUiEvent(final UiEventResult uiEventResult){
        // Only a logout result acts, by finishing this screen; every other result is ignored.
        final int resCode = uiEventResult.getResult();
        switch (resCode) {
            case UiEventResult.UI_LOGOUT:
                finish();
                break;
            default:
                break;
        }
    }
}
