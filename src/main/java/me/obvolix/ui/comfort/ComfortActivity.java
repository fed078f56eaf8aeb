/*
 * Screen that lists comfort adjustment instructions and has a toolbar, a side drawer and a
 * floating help menu. onCreate binds the views and reads the access token and email from the
 * launching intent. These are passed to the map, floating-menu and drawer helpers. Drawer choices
 * and UI events arrive as bus events on the main thread, and choosing bicycles or logging out
 * finishes the screen. Scrolling hides the help menu, and it shows again when the list goes idle.
 */
package me.obvolix.ui.comfort;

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

public class ComfortActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra keys a launcher must use; when an extra is missing, its field is left null.
     */
    public static final String ACCESS_TOKEN = "access.token";
    public static final String EMAIL_ADDRESS = "email.address";
    private String accessToken;
    private String emailAddress;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.lst_instructions)
    ListView lstInstructions;
    private Drawer menu;
    @Bind(R.id.fb_help_call)
    FloatingActionMenu btnHelpOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comfort);
        // Binding must come before any use of toolbar, lstInstructions or btnHelpOption, which
        // stay null until then.
        ButterKnife.bind(this);

        accessToken = getIntent().getStringExtra(ACCESS_TOKEN);
        emailAddress = getIntent().getStringExtra(EMAIL_ADDRESS);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_app_menu);

        Utils.createFloatingMenu(this, btnHelpOption, this, false);
        // Kept so that onResume and onBackPressed can close the drawer.
        menu = DrawerMenu.generateDrawerMenu(this, toolbar, emailAddress);
        lstInstructions.setAdapter(new ComfortAdapter(this));
        lstInstructions.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The menu is visible only while the list is idle. Once scrolling starts, an open
                // menu is collapsed first and then hidden, both without animation.
                if (scrollState == SCROLL_STATE_IDLE) {
                    btnHelpOption.showMenu(false);
                } else {
                    if (btnHelpOption.isOpened()) {
                        btnHelpOption.close(false);
                    }
                    btnHelpOption.hideMenu(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

        // Registration happens once here. A back press that finishes the activity, and onDestroy,
        // unregister it.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes a drawer or help menu that is still open when the screen comes back to the front.
        if (menu != null && menu.isDrawerOpen()) {
            menu.closeDrawer();
        }
        if (btnHelpOption != null && btnHelpOption.isOpened()) {
            btnHelpOption.close(true);
        }
    }

    @Override
    public void onBackPressed() {
        // A back press first closes whatever is open, and the screen finishes only if neither the
        // help menu nor the drawer was open. Both are checked, so a single press can close both.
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
        getMenuInflater().inflate(R.menu.app_menu, menu);
        // Uses the shared app_menu, showing explore and hiding monitor on this screen.
        menu.findItem(R.id.menu_explore).setVisible(true);
        menu.findItem(R.id.menu_monitor).setVisible(false);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Views without a tag are ignored; tagged ones go to Utils.manageFloatingMenu along with
        // FAB_COMFORT_TAG.
        Object tag = v.getTag();
        if (tag != null) {
            Utils.manageFloatingMenu(this, tag, accessToken, emailAddress, Constants.FAB_COMFORT_TAG);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        // Explore opens the map; every other item falls back to the default handling.
        switch (item.getItemId()) {
            case R.id.menu_explore:
                Utils.showMap(this, accessToken, emailAddress);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void manageDrawerMenu(DrawerMenuService result) {
        int resCode = result.getResult();
        switch (resCode) {
            case DrawerMenuService.DM_BICYCLES:
                finish();
                break;
            case DrawerMenuService.DM_STATIONS:
                Utils.showMap(this, accessToken, emailAddress);
                break;
            default:
                Utils.manageDrawerMenu(this, resCode, accessToken, emailAddress, DrawerMenuService.DM_COMFORT);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void manageUiEvent(UiEventResult result) {
        // Only UI_LOGOUT is handled; other codes are ignored.
        int resCode = result.getResult();
        switch (resCode) {
            case UiEventResult.UI_LOGOUT:
                finish();
                break;
        }
    }
}
