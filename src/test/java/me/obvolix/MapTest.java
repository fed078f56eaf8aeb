/*
 * Drives the station map end to end through Phone: each test signs the rider in, reaches
 * MapActivity by a drawer row, a menu item or a Utils helper, then reads the map's markers and the
 * details panel. Pins are found by exact position with pinAt. The selected pin is told apart by
 * scanning its drawn icon for orange with has, which the native graphics mode makes possible.
 * Marker and map clicks go through the GoogleMap of the screen's MapView, and intents that leave
 * the app are read from phone.outside.
 */
package me.obvolix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import me.obvolix.data.Bike;
import me.obvolix.data.Location;
import me.obvolix.ui.map.MapActivity;
import me.obvolix.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map of stations, on the Google Play services stand-in. Pins are drawn for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest extends OnPhone {
    /**
     * Station positions as the tests expect them; pinAt matches with LatLng.equals, so they must
     * equal the stations' coordinates exactly.
     */
    static final LatLng CENTRAL = new LatLng(45.0625, 7.6781);
    static final LatLng OLD_MARKET = new LatLng(45.0738, 7.6852);
    static final LatLng RIVER_PARK = new LatLng(45.0540, 7.6932);


    @Test
    public void stations() {
        // The phone is a few tens of metres from Old Market (45.0738, 7.6852), so that station is
        // the nearest and is selected when the map opens.
        phone.locate(45.0735, 7.6849);
        phone.signIn(EMAIL, PASSWORD);
        // Drawer row 2 opens the map.
        phone.drawerRow(2);
        assertTrue(phone.front() instanceof MapActivity);
        GoogleMap map = map();
        // The details panel shows the selected station's name, address and pin title.
        phone.await(() -> phone.shows("Old Market"));
        assertTrue(phone.shows("12 Market Street"));
        assertTrue(phone.shows("S2"));
        // Each pin shows its station's pin title: white, and orange on the selected one.
        Bitmap central = pinAt(map, CENTRAL).getIcon().getBitmap();
        Bitmap riverPark = pinAt(map, RIVER_PARK).getIcon().getBitmap();
        // Both of these pins are unselected, so they differ only because each carries its own pin
        // title.
        assertFalse(central.sameAs(riverPark));
        // Orange (0xF5, 0x7C, 0x00) marks only the selected pin, and white text is on every pin.
        assertTrue(has(pinAt(map, OLD_MARKET).getIcon().getBitmap(), 0xF5, 0x7C, 0x00));
        assertFalse(has(central, 0xF5, 0x7C, 0x00));
        assertTrue(has(central, 0xFF, 0xFF, 0xFF));

        // Selecting another marker moves the details panel to that station, replacing Old Market.
        map.clickMarker(pinAt(map, RIVER_PARK));
        phone.settle();
        assertTrue(phone.shows("River Park"));
        assertFalse(phone.shows("Old Market"));

        // A tap on the map away from any pin hides the details panel.
        map.click(new LatLng(45.06, 7.68));
        phone.settle();
        assertFalse(phone.view(R.id.msp_bike_place_details).isShown());

        map.clickMarker(pinAt(map, CENTRAL));
        Locale locale = Locale.getDefault();
        // Under the German locale a locale-dependent format would write 45,062500, so the expected
        // URI with dots checks that the coordinates ignore the default locale. The finally block
        // restores the locale so later tests don't inherit it.
        Locale.setDefault(Locale.GERMANY);
        try {
            phone.click(R.id.detail_address_row);
        } finally {
            Locale.setDefault(locale);
        }
        // The geo intent names no component of the app, so settle put it in outside; the last
        // entry is the newest.
        Intent geo = phone.outside.get(phone.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The coordinates have six decimals, and the station's address follows them in
        // parentheses.
        assertEquals("geo:0,0?q=45.062500,7.678100(1 Station Square)", geo.getData().toString());

        // The camera centres on the position set by locate, at zoom 17.
        phone.click(R.id.ib_show_my_location);
        CameraUpdate camera = map.getCamera();
        assertEquals(new LatLng(45.0735, 7.6849), camera.target);
        assertEquals(17, camera.zoom, 0);
    }

    @Test
    public void eachPinShowsOnce() {
        phone.locate(45.0735, 7.6849);
        phone.signIn(EMAIL, PASSWORD);
        phone.drawerRow(2);
        phone.await(() -> phone.shows("Old Market"));
        GoogleMap map = map();
        // Clicking the same marker twice must not add a second pin or panel.
        map.clickMarker(pinAt(map, RIVER_PARK));
        map.clickMarker(pinAt(map, RIVER_PARK));
        phone.settle();
        assertTrue(phone.shows("River Park"));
        map.click(new LatLng(45.06, 7.68));
        phone.settle();

        // Back on the map, the stations come again and the phone finds itself again.
        phone.drawerRow(4);
        // Back returns to the map, which loads the stations and locates the phone once more.
        phone.pressBack();
        phone.await(() -> phone.shows("Old Market"));
        // The extra second gives any late reload time to add duplicate pins before they are
        // counted.
        phone.pass(1000);
        // The count must stay the same after the return, and exactly one pin may carry the
        // selected orange.
        assertEquals(4, map.getMarkers().size());
        int selected = 0;
        for (Marker pin : map.getMarkers()) {
            // Pins without a bitmap are skipped before the scan.
            if (pin.getIcon().getBitmap() != null && has(pin.getIcon().getBitmap(), 0xF5, 0x7C, 0x00)) selected++;
        }
        assertEquals(1, selected);
    }

    @Test
    public void withoutLocationPermissionAllStationsShowUntilItIsGranted() {
        phone.locate(45.0735, 7.6849);
        MainActivity main = phone.signIn(EMAIL, PASSWORD);
        // Location is denied before explore opens, so the map can't find the phone.
        shadowOf(phone.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(main).clickMenuItem(R.id.menu_explore);
        phone.settle();
        phone.await(() -> phone.shows(R.string.map_activity_cannot_retrieve_location));
        // The camera's bounds are set once the map has framed the stations.
        phone.await(() -> map().getCamera() != null && map().getCamera().bounds != null);
        // Without a location no station is selected.
        assertFalse(phone.view(R.id.msp_bike_place_details).isShown());

        shadowOf(phone.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is delivered to the screen as the system would after the permission dialog;
        // the screen then locates the phone and selects Old Market.
        phone.front().onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        phone.await(() -> phone.shows("Old Market"));
    }

    @Test
    public void withoutLocationAllStationsShow() {
        // There is no locate call here, so the phone has no position to give.
        MainActivity main = phone.signIn(EMAIL, PASSWORD);
        shadowOf(main).clickMenuItem(R.id.menu_explore);
        phone.settle();
        phone.await(() -> phone.shows(R.string.map_activity_cannot_retrieve_location));
        phone.await(() -> map().getCamera() != null && map().getCamera().bounds != null);
        // With no position, the camera bounds must take in all three stations.
        for (LatLng station : new LatLng[]{CENTRAL, OLD_MARKET, RIVER_PARK}) {
            assertTrue(map().getCamera().bounds.contains(station));
        }
        assertFalse(phone.view(R.id.msp_bike_place_details).isShown());
    }

    @Test
    public void homeStation() {
        phone.locate(45.0735, 7.6849);
        // Renting at the CITY lock gives the rider a home station, whose row on the lock screen
        // opens the map.
        phone.rentBike(EMAIL, PASSWORD, RideTest.CITY);
        phone.click(R.id.ll_home_station);
        assertTrue(phone.front() instanceof MapActivity);
        phone.await(() -> phone.shows("Central Station"));
        // Only the home station's details show, not those of the nearest station.
        assertFalse(phone.shows("Old Market"));
    }

    @Test
    public void bikeLocation() {
        phone.locate(45.0735, 7.6849);
        MainActivity main = phone.signIn(EMAIL, PASSWORD);
        // The main screen has finished loading, with no locks.
        phone.await(() -> phone.shows(R.string.main_no_locks_title));
        String token = token();
        // With no location the map reports that the bike was not found.
        Utils.showMapWithBikeLocation(main, token, EMAIL, null);
        phone.await(() -> phone.shows(R.string.map_bike_not_found));
        phone.pressBack();

        // The log length here marks the start, so only the calls made after it are checked.
        int calls = phone.server.getLog().size();
        Location bike = new Gson().fromJson("{\"latitude\": 45.07, \"longitude\": 7.69}", Location.class);
        Utils.showMapWithBikeLocation(main, token, EMAIL, bike);
        phone.pass(500);
        // The bike's pin sits at the bike's coordinates, with its info window open.
        Marker pin = pinAt(map(), new LatLng(45.07, 7.69));
        assertEquals(phone.app.getString(R.string.map_my_bike), pin.getTitle());
        assertTrue(pin.isInfoWindowShown());
        for (Marker other : map().getMarkers()) {
            // Every other marker is kept without an icon bitmap, so only the bike's pin is drawn.
            assertTrue(other == pin || other.getIcon().getBitmap() == null);
        }
        // The bike's map never asks the server for stations.
        assertFalse(phone.server.getLog().subList(calls, phone.server.getLog().size()).contains("GET lock/station"));
    }

    @Test
    public void monitorOpensTheMainScreen() {
        MainActivity main = phone.signIn(EMAIL, PASSWORD);
        shadowOf(main).clickMenuItem(R.id.menu_explore);
        phone.settle();
        // Monitor on the map opens a new main screen instead of returning to the first one.
        shadowOf(phone.front()).clickMenuItem(R.id.menu_monitor);
        phone.settle();
        assertTrue(phone.front() instanceof MainActivity);
        assertTrue(phone.front() != main);
    }

    @Test
    public void theNearestStationOrTheGivenOneIsSelected() {
        // The phone is beside River Park (45.0540, 7.6932), which makes it the nearest station.
        phone.locate(45.0545, 7.6930);
        MainActivity main = phone.signIn(EMAIL, PASSWORD);
        shadowOf(main).clickMenuItem(R.id.menu_explore);
        phone.settle();
        phone.await(() -> phone.shows("River Park"));
        phone.pressBack();
        phone.pressBack();

        // This station is not among the server's stations, so the map falls back to the nearest,
        // River Park.
        Bike bike = new Gson().fromJson("{\"station\": {\"name\": \"Gone\", \"address\": \"Nowhere\", \"pinTitle\": \"S9\","
                + " \"latitude\": 45.06, \"longitude\": 7.68}}", Bike.class);
        Utils.showMapWithBikeStation(phone.front(), token(), EMAIL, bike);
        phone.settle();
        phone.await(() -> phone.shows("River Park"));

        // A known station is selected even though River Park is nearer.
        bike = new Gson().fromJson("{\"station\": {\"name\": \"Old Market\", \"address\": \"12 Market Street\","
                + " \"pinTitle\": \"S2\", \"latitude\": 45.0738, \"longitude\": 7.6852}}", Bike.class);
        phone.pressBack();
        Utils.showMapWithBikeStation(phone.front(), token(), EMAIL, bike);
        phone.settle();
        phone.await(() -> phone.shows("Old Market"));
        assertFalse(phone.shows("River Park"));
    }

    /**
     * Reads the map from the front screen's MapView on each call, so it follows whichever map
     * screen is in front.
     */
    private GoogleMap map() {
        return ((MapView) phone.view(R.id.map_view)).getMap();
    }

    /** Whether the picture has a pixel of about this colour. */
    private static boolean has(Bitmap bitmap, int red, int green, int blue) {
        // Scans every pixel and returns at the first whose red, green and blue differences sum to
        // under 40: for (0xF0, 0x80, 0x05) against orange, 5 + 4 + 5 = 14, a match. An empty
        // bitmap returns false.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(pixel) - red) + Math.abs(Color.green(pixel) - green) + Math.abs(Color.blue(pixel) - blue) < 40) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Positions must be equal exactly; with no pin there, an AssertionError fails the test.
     */
    private static Marker pinAt(GoogleMap map, LatLng position) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition().equals(position)) return marker;
        }
        throw new AssertionError("no pin at " + position);
    }

}
