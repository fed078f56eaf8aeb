/*
 * Shows the instruction list with a navigation drawer and a floating help menu, and passes the
 * access token and email from its Intent on to each screen it opens. Tapping a row opens that
 * entry's video through an ACTION_VIEW intent, but only when the entry has a link. Drawer choices
 * and logout arrive as EventBus events on the main thread, so the activity stays registered from
 * onCreate until it finishes. The help menu hides while the list scrolls, and a back press closes
 * an open menu or drawer before it leaves the screen.
 */
package me.obvolix.ui.instructions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

public class InstructionsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Intent extra keys. Their values are read once in onCreate and passed on unchanged.
     */
    public static final String ACCESS_TOKEN = "access.token";
    public static final String EMAIL_ADDRESS = "email.address";

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.lst_instructions)
    ListView lstInstructions;
    @Bind(R.id.fb_help_call)
    FloatingActionMenu btnHelpOption;

    /**
     * Null when the launching Intent lacks the extra, since getStringExtra returns null then; they
     * are forwarded as they are.
     */
    private String accessToken;
    private String emailAddress;
    private InstructionAdapter adapter;
    /**
     * Built in onCreate; onResume and onBackPressed close it when it is open.
     */
    private Drawer menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        // Binding has to come before any use of the toolbar, list or help menu below.
        ButterKnife.bind(this);

        accessToken = getIntent().getStringExtra(ACCESS_TOKEN);
        emailAddress = getIntent().getStringExtra(EMAIL_ADDRESS);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_app_menu);

        Utils.createFloatingMenu(this, btnHelpOption, this, false);

        menu = DrawerMenu.generateDrawerMenu(this, toolbar, emailAddress);

        adapter = new InstructionAdapter(this);
        lstInstructions.setAdapter(adapter);
        lstInstructions.setOnItemClickListener(this);
        lstInstructions.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // An idle list shows the button again. Any other state, touch scroll or fling,
                // first closes an expanded menu and then hides it, so the menu is never left open
                // while hidden. Every call passes false, so none of these changes animate.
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Unregistered in onBackPressed or onDestroy when the screen actually finishes. The two
        // subscriber methods below depend on this registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to this screen shows it with the drawer and help menu collapsed; the help
        // menu animates closed.
        if (menu != null && menu.isDrawerOpen()) {
            menu.closeDrawer();
        }

        if (btnHelpOption != null && btnHelpOption.isOpened()) {
            btnHelpOption.close(true);
        }
    }

    @Override
    public void onBackPressed() {
        // A press leaves only when nothing was open. With both the help menu and the drawer open,
        // one press closes both and stays on the screen.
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
            // Unregistering before super.onBackPressed stops events from reaching a screen that is
            // already finishing.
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

        // The shared app menu shows only the explore entry on this screen, and
        // onOptionsItemSelected handles it.
        menu.findItem(R.id.menu_explore).setVisible(true);
        menu.findItem(R.id.menu_monitor).setVisible(false);

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a row without a link does nothing, because no intent is started.
        InstructionItem item = adapter.getItem(position);

        if (item.hasYoutubeLink()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getYoutubeLink())));
        }
    }

    @Override
    public void onClick(View v) {
        // Views without a tag are ignored. The tag, the session values and this screen's constant
        // go to Utils.manageFloatingMenu.
        Object tag = v.getTag();

        if (tag != null) {
            Utils.manageFloatingMenu(this, tag, accessToken, emailAddress, Constants.FAB_INSTRUCTIONS_TAG);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;

        // Items not handled here fall through to the default handling, and its result is returned
        // as is.
        switch (item.getItemId()) {
            case R.id.menu_explore:
                Utils.showMap(this, accessToken, emailAddress);
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    /**
     * Bicycles finishes this screen, which returns to the screen below it in the back stack.
     * Stations opens the map, as the explore menu item does. Any other choice goes to Utils
     * together with this screen's own drawer id.
     */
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
                // 5 is this screen's position in the drawer
                Utils.manageDrawerMenu(this, resCode, accessToken, emailAddress, DrawerMenuService.DM_INSTRUCTIONS);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void manageUiEvent(UiEventResult result) {
        // Logout only closes this screen; all other UI events are ignored here.
        int resCode = result.getResult();

        switch (resCode) {
            case UiEventResult.UI_LOGOUT:
                finish();
                break;
            default:
                break;
        }
    }
}
