/*
 * Checks the information screens' content and every way between screens: drawer rows, the floating
 * help menu, toolbar menu items and logging out. The looping tests quit the app before each case
 * and rebuild the screen under test with open, as the app would start it for the signed-in rider,
 * so one case's back stack never reaches the next. Each case acts through Phone and compares
 * phone.front() or phone.outside with what the screen is to do. DRAWER_SCREENS turns a drawer code
 * into the screen class it must bring up.
 */
package me.obvolix;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;

import me.obvolix.data.Bike;
import me.obvolix.ui.comfort.ComfortActivity;
import me.obvolix.ui.help.HelpActivity;
import me.obvolix.ui.instructions.InstructionsActivity;
import me.obvolix.ui.lock.LockActivity;
import me.obvolix.ui.map.MapActivity;
import me.obvolix.ui.safety.SafetyActivity;
import me.obvolix.ui.settings.SettingsActivity;
import me.obvolix.widgets.DividerItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Help and the other information screens, and the ways between the screens. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends OnPhone {
    /** The screens a drawer code opens, from code 1 on; privacy is a web page. */
    private static final Class<?>[] DRAWER_SCREENS = {MainActivity.class, MapActivity.class, SettingsActivity.class,
            HelpActivity.class, InstructionsActivity.class, SafetyActivity.class, ComfortActivity.class, null};


    @Test
    public void help() {
        phone.signIn(EMAIL, PASSWORD);
        phone.drawerRow(4);
        RecyclerView rows = phone.view(R.id.rv_help);
        // The help list has three rows.
        phone.await(() -> rows.getChildCount() == 3);
        assertTrue(rows.getItemDecorationAt(0) instanceof DividerItemDecoration);

        TextView first = rows.getChildAt(0).findViewById(R.id.tv_help_description);
        assertFalse(first.isShown());
        // A tap on the header expands the description, and the handler button collapses it again.
        phone.click(rows.getChildAt(0).findViewById(R.id.ll_help_row_header));
        phone.await(first::isShown);
        phone.click(rows.getChildAt(0).findViewById(R.id.ib_row_handler));
        phone.await(() -> !first.isShown());

        TextView third = rows.getChildAt(2).findViewById(R.id.tv_help_description);
        // The handler also expands a row on its own.
        phone.click(rows.getChildAt(2).findViewById(R.id.ib_row_handler));
        phone.await(third::isShown);
        // The third description is formatted with the support number as its argument.
        assertEquals(phone.app.getString(R.string.help_3_desc, "+15550100000"), third.getText().toString());
    }

    @Test
    public void instructions() {
        phone.signIn(EMAIL, PASSWORD);
        phone.drawerRow(6);
        ListView rows = phone.view(R.id.lst_instructions);
        // Four instruction rows, each with a title, details and a picture.
        phone.await(() -> rows.getChildCount() == 4);
        int[][] texts = {{R.string.instruction_simple_folding, R.string.instruction_simple_folding_description},
                {R.string.instruction_fold_wheel, R.string.instruction_fold_wheel_description},
                {R.string.instruction_battery, R.string.instruction_battery_description},
                {R.string.instruction_modes, R.string.instruction_modes_description}};
        for (int i = 0; i < 4; i++) {
            View row = rows.getChildAt(i);
            assertEquals(phone.app.getString(texts[i][0]), ((TextView) row.findViewById(R.id.tv_instruction_title)).getText().toString());
            assertEquals(phone.app.getString(texts[i][1]), ((TextView) row.findViewById(R.id.tv_instruction_details)).getText().toString());
            // Each picture loads after the row is shown, so it is awaited row by row.
            phone.await(() -> ((ImageView) row.findViewById(R.id.iv_instruction_picture)).getDrawable() != null);
        }

        // The first instruction opens its video as a VIEW intent, the first one sent outside.
        phone.tap(phone.app.getString(R.string.instruction_simple_folding));
        Intent video = phone.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=aRm_n2yrAc0", video.getDataString());
        // The second instruction opens nothing: outside keeps one intent and the screen stays in
        // front.
        phone.tap(phone.app.getString(R.string.instruction_fold_wheel));
        assertEquals(1, phone.outside.size());
        assertTrue(phone.front() instanceof InstructionsActivity);
    }

    @Test
    public void safety() {
        phone.signIn(EMAIL, PASSWORD);
        phone.drawerRow(7);
        ListView rows = phone.view(R.id.lst_safety_instructions);
        phone.await(() -> rows.getChildCount() == 3);
        for (int title : new int[]{R.string.safety_lock_on_the_way, R.string.safety_watch_your_head, R.string.safety_lights_on}) {
            assertTrue(phone.shows(title));
        }
    }

    @Test
    public void comfort() {
        phone.signIn(EMAIL, PASSWORD);
        phone.drawerRow(8);
        ListView rows = phone.view(R.id.lst_instructions);
        // The first child shows that the list is filled; getCount then counts every adapter row,
        // including rows off the screen.
        phone.await(() -> rows.getChildCount() > 0);
        assertEquals(3, rows.getCount());
        int[][] texts = {{R.string.comfort_seat_level, R.string.comfort_seat_level_first,
                R.string.comfort_seat_level_second, R.string.comfort_seat_level_third},
                {R.string.comfort_level_handlebar, R.string.comfort_level_handlebar_first,
                        R.string.comfort_level_handlebar_second, R.string.comfort_level_handlebar_third}};
        // The first two rows each join their three steps with blank lines under the title.
        for (int i = 0; i < 2; i++) {
            View row = row(rows, i);
            String steps = phone.app.getString(texts[i][1]) + "\n\n" + phone.app.getString(texts[i][2]) + "\n\n"
                    + phone.app.getString(texts[i][3]);
            assertEquals(phone.app.getString(texts[i][0]), ((TextView) row.findViewById(R.id.tv_comfort_title)).getText().toString());
            assertEquals(steps, ((TextView) row.findViewById(R.id.tv_comfort_instructions)).getText().toString());
            phone.await(() -> ((ImageView) row.findViewById(R.id.iv_comfort_picture)).getDrawable() != null);
        }
        // The basket row has no picture view and is not enabled.
        View basket = row(rows, 2);
        assertEquals(phone.app.getString(R.string.comfort_rear_basket), ((TextView) basket.findViewById(R.id.tv_comfort_title)).getText().toString());
        assertNull(basket.findViewById(R.id.iv_comfort_picture));
        assertFalse(basket.isEnabled());
    }

    @Test
    public void privacy() {
        phone.signIn(EMAIL, PASSWORD);
        // Row 9 opens the privacy page as a VIEW intent.
        phone.drawerRow(9);
        Intent page = phone.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Constants.PRIVACY_LINK, page.getDataString());
    }

    /** Each drawer row on each screen that has the drawer, against what the screen is to do. */
    @Test
    public void drawer() throws Exception {
        phone.signIn(EMAIL, PASSWORD);
        // The screens with their own drawer code, which their drawer ignores.
        Object[][] screens = {{MainActivity.class, 1}, {LockActivity.class, 1}, {MapActivity.class, 2},
                {SettingsActivity.class, 3}, {HelpActivity.class, 4}, {InstructionsActivity.class, 5},
                {SafetyActivity.class, 6}, {ComfortActivity.class, 7}};
        // For each screen and each code from 1 to 8, the app is quit and the screen reopened, so
        // every code starts from a stack of that one screen.
        for (Object[] screen : screens) {
            Class<?> type = (Class<?>) screen[0];
            int own = (Integer) screen[1];
            for (int code = 1; code <= 8; code++) {
                phone.quitApp();
                Activity shown = open(type);
                if (code == 1) {
                    // Only on code 1 is the drawer opened first, to check that its header shows
                    // the rider's email.
                    phone.openDrawer();
                    assertTrue(type.getSimpleName(), phone.shows(EMAIL));
                }
                // The intent count is taken before the tap, so a new intent sits at this index.
                int outside = phone.outside.size();
                // Codes 1 to 4 tap rows 1 to 4, and codes 5 to 8 tap rows 6 to 9, skipping row 5;
                // code 5, for example, taps row 6, the instructions.
                phone.drawerRow(code <= 4 ? code : code + 1);
                String where = type.getSimpleName() + " row for code " + code;
                // Code 1 on any screen but the main one finishes that screen.
                if (code == 1 && type != MainActivity.class) {
                    assertTrue(where, shown.isFinishing());
                } else if (code == own && code != 2) {
                    assertSame(where, shown, phone.front());
                } else if (code == 8) {
                    assertEquals(where, Constants.PRIVACY_LINK, phone.outside.get(outside).getDataString());
                } else {
                    // Other codes must bring up DRAWER_SCREENS[code - 1] as a new screen; code 1
                    // on the main screen never gets here, because it is that screen's own code.
                    assertTrue(where, DRAWER_SCREENS[code - 1].isInstance(phone.front()));
                    assertTrue(where, code == 1 || phone.front() != shown);
                }
            }
        }
    }

    @Test
    public void floatingHelpMenu() throws Exception {
        phone.signIn(EMAIL, PASSWORD);
        // The second column is the tag of the screen's own button, or null when it has none.
        Object[][] screens = {{LockActivity.class, null}, {MapActivity.class, null},
                {InstructionsActivity.class, Constants.FAB_INSTRUCTIONS_TAG}, {SafetyActivity.class, Constants.FAB_SAFETY_TAG},
                {ComfortActivity.class, Constants.FAB_COMFORT_TAG}};
        Object[][] buttons = {{Constants.FAB_HELP_TAG, HelpActivity.class}, {Constants.FAB_COMFORT_TAG, ComfortActivity.class},
                {Constants.FAB_SAFETY_TAG, SafetyActivity.class}, {Constants.FAB_INSTRUCTIONS_TAG, InstructionsActivity.class}};
        for (Object[] screen : screens) {
            Class<?> type = (Class<?>) screen[0];
            for (Object[] button : buttons) {
                phone.quitApp();
                Activity shown = open(type);
                tapFloating(button[0]);
                // A screen's own button keeps it in front, and any other button opens that
                // button's screen.
                if (button[0] == screen[1]) assertSame(type.getSimpleName(), shown, phone.front());
                else assertTrue(type.getSimpleName(), ((Class<?>) button[1]).isInstance(phone.front()));
            }
            phone.quitApp();
            open(type);
            // Only the lock screen has the report-problem button.
            View report = phone.front().getWindow().getDecorView().findViewWithTag(Constants.FAB_REPORT_PROBLEM_TAG);
            assertEquals(type.getSimpleName(), type == LockActivity.class, report != null);
            // Call support sends an ACTION_CALL intent to the support number.
            tapFloating(Constants.FAB_CALL_SUPPORT_TAG);
            Intent call = phone.outside.get(phone.outside.size() - 1);
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:" + Constants.SUPPORT_PHONE_NUMBER, call.getDataString());
        }
        phone.quitApp();
        open(LockActivity.class);
        // On the lock screen, report problem opens a dialog with a message field.
        tapFloating(Constants.FAB_REPORT_PROBLEM_TAG);
        assertNotNull(phone.openDialog().findViewById(R.id.et_report_problem_message));
    }

    @Test
    public void optionsMenu() throws Exception {
        phone.signIn(EMAIL, PASSWORD);
        Class<?>[] screens = {MainActivity.class, LockActivity.class, HelpActivity.class, InstructionsActivity.class,
                SafetyActivity.class, ComfortActivity.class, MapActivity.class};
        for (Class<?> type : screens) {
            phone.quitApp();
            Activity shown = open(type);
            // The map shows monitor in place of explore, and the other screens show explore only.
            boolean map = type == MapActivity.class;
            Toolbar toolbar = phone.view(R.id.toolbar);
            assertEquals(type.getSimpleName(), !map, toolbar.getMenu().findItem(R.id.menu_explore).isVisible());
            assertEquals(type.getSimpleName(), map, toolbar.getMenu().findItem(R.id.menu_monitor).isVisible());
            // Clicks the visible item: monitor leads to the main screen, and explore leads to the
            // map.
            org.robolectric.Shadows.shadowOf(shown).clickMenuItem(map ? R.id.menu_monitor : R.id.menu_explore);
            phone.settle();
            assertTrue(type.getSimpleName(), (map ? MainActivity.class : MapActivity.class).isInstance(phone.front()));
        }
    }

    @Test
    public void logOutClosesTheOpenScreens() {
        phone.signIn(EMAIL, PASSWORD);
        List<Activity> open = new ArrayList<>();
        // Opens help, instructions, safety, comfort, map and settings on top of one another,
        // leaving settings in front for its logout button.
        for (int row : new int[]{4, 6, 7, 8, 2, 3}) {
            phone.drawerRow(row);
            open.add(phone.front());
        }
        phone.click(R.id.btn_logout);
        // The server must receive the logout call, after which the intro screen comes to the
        // front.
        phone.await(() -> phone.server.getLog().contains("GET user/logout"));
        phone.await(() -> phone.front() instanceof me.obvolix.ui.intro.IntroActivity);
        for (Activity screen : open) {
            // Each screen opened before must be destroyed and unregistered from EventBus.
            assertTrue(screen.getClass().getSimpleName(), screen.isDestroyed());
            assertFalse(screen.getClass().getSimpleName(), EventBus.getDefault().isRegistered(screen));
        }
    }

    /** Opens the screen as the app does, for the signed-in rider. */
    private Activity open(Class<?> type) {
        // The main screen is reached through the launcher with the stored sign-in; the progress
        // container shows that it has begun loading.
        if (type == MainActivity.class) {
            phone.launch();
            phone.await(() -> phone.view(R.id.progress_container).isShown());
            return phone.front();
        }
        // Every other screen gets the access token and email extras.
        Intent intent = new Intent(phone.app, type)
                .putExtra("access.token", token())
                .putExtra("email.address", EMAIL);
        if (type == LockActivity.class) {
            // The lock screen also needs a bike parcel, here with the MAC address of the CITY
            // lock.
            Bike bike = new com.google.gson.Gson().fromJson("{\"lockId\": 1, \"lockMac\": \"" + RideTest.CITY
                    + "\", \"name\": \"City 101\", \"bikeType\": {\"id\": 3, \"name\": \"City\"}}", Bike.class);
            intent.putExtra(LockActivity.PARCEL_BIKE, bike);
        }
        return phone.start(intent);
    }

    /** The list's row at this position, scrolled into view. */
    private View row(ListView list, int position) {
        // setSelection scrolls the row into view, and 100 ms let the list lay it out; the child
        // index counts from the first visible row, so position 2 with row 1 first visible is child
        // 1.
        list.setSelection(position);
        phone.pass(100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private void tapFloating(Object tag) {
        ((FloatingActionMenu) phone.view(R.id.fb_help_call)).open(false);
        phone.click(phone.front().getWindow().getDecorView().findViewWithTag(tag));
    }
}
