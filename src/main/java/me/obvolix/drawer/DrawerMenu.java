/*
 * Builds the app's navigation drawer for an activity and attaches it to the given toolbar. The
 * drawer has an account header showing the given email with a fixed icon, then four primary items,
 * a divider and four more items. The drawer does not navigate on its own: the click listener turns
 * the clicked position into a DrawerMenuService event with a DM_ code and a null value and posts
 * it on the default EventBus, so whichever subscriber receives that event acts on it. The caller
 * keeps the returned Drawer.
 */
package me.obvolix.drawer;

import android.app.Activity;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import me.obvolix.R;

import org.greenrobot.eventbus.EventBus;

public class DrawerMenu {

	public static Drawer generateDrawerMenu(Activity activity, Toolbar toolbar, String emailAddress) {

		// The order these items are passed to addDrawerItems below fixes the positions the click
		// listener switches on, so reordering or adding items means renumbering the cases.
		PrimaryDrawerItem selectBike = new PrimaryDrawerItem().withName(R.string.side_menu_bicycles).withIcon(R.drawable.ic_manager_sidemenu);
		PrimaryDrawerItem manageStations = new PrimaryDrawerItem().withName(R.string.side_menu_stations).withIcon(R.drawable.ic_map_sidemenu); //ic_map_sidemenu
		PrimaryDrawerItem settings = new PrimaryDrawerItem().withName(R.string.side_menu_settings).withIcon(R.drawable.ic_settings_sidemenu); //ic_settings_sidemenu
		PrimaryDrawerItem help = new PrimaryDrawerItem().withName(R.string.side_menu_help).withIcon(R.drawable.ic_help);
		PrimaryDrawerItem instructions = new PrimaryDrawerItem().withName(R.string.side_menu_bicycle).withIcon(R.drawable.ic_instructions);
		PrimaryDrawerItem safety = new PrimaryDrawerItem().withName(R.string.side_menu_safety).withIcon(R.drawable.ic_isafety);
		PrimaryDrawerItem comfort = new PrimaryDrawerItem().withName(R.string.side_menu_comfort).withIcon(R.drawable.ic_mood);
		PrimaryDrawerItem privacy = new PrimaryDrawerItem().withName(R.string.side_menu_privacy).withIcon(R.drawable.ic_person);


		AccountHeader drw_header = new AccountHeaderBuilder().withActivity(activity).withHeaderBackground(R.drawable.drawer_header_bg)
				.addProfiles(new ProfileDrawerItem().withEmail(emailAddress).withIcon(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.user_icon, null)))
				.build();

		Drawer drw_menu = new DrawerBuilder().withActivity(activity).withToolbar(toolbar).withAccountHeader(drw_header).addDrawerItems(
						selectBike, manageStations, settings, help,
						new DividerDrawerItem(),
						instructions, safety, comfort, privacy)
				.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
					@Override
					public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {

						// Positions 1 to 4 map to the first four items and 6 to 9 to the four
						// after the divider, so position 5, the divider, posts nothing. Event
						// codes differ from positions: position 7 (safety) posts DM_SAFETY, which
						// is 6.
						switch (position) {
							case 1:
								EventBus.getDefault().post(new DrawerMenuService(DrawerMenuService.DM_BICYCLES, null));
								break;
							case 2:
								EventBus.getDefault().post(new DrawerMenuService(DrawerMenuService.DM_STATIONS, null));
								break;
							case 3:
								EventBus.getDefault().post(new DrawerMenuService(DrawerMenuService.DM_SETTINGS, null));
								break;
							case 4:
								EventBus.getDefault().post(new DrawerMenuService(DrawerMenuService.DM_HELP, null));
								break;
							case 6:
								EventBus.getDefault().post(new DrawerMenuService(DrawerMenuService.DM_INSTRUCTIONS, null));
								break;
							case 7:
								EventBus.getDefault().post(new DrawerMenuService(DrawerMenuService.DM_SAFETY, null));
								break;
							case 8:
								EventBus.getDefault().post(new DrawerMenuService(DrawerMenuService.DM_COMFORT, null));
								break;
							case 9:
								EventBus.getDefault().post(new DrawerMenuService(DrawerMenuService.DM_PRIVACY, null));
								break;
						}

						// Returning false leaves the click unconsumed, so the drawer library goes
						// on with its own handling after the event is posted.
						return false;
					}
				})
				.withSelectedItem(-1)
				.build();

		return drw_menu;
	}
}
