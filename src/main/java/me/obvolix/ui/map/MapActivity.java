/*
 * Shows bike stations as labelled pins on a Google map, selects one and shows it in a sliding
 * detail panel, or draws only a pin for a rented bike's last known position when the intent
 * carries one. onResume reads the intent extras, asks ApiService for all stations and starts the
 * location client; the station list comes back on the main thread through the EventBus handler,
 * which redraws every pin. Locations arrive through onConnected or onLocationChanged, move the
 * user's own pin and rerun selectToNearest, which prefers the station from the intent, then the
 * nearest station, and otherwise fits all stations in view. The map, mapMarkers and selectedMarker
 * must stay in step: each selection change removes the old Marker key and stores the new one, and
 * clearMap empties all three together.
 */
package me.obvolix.ui.map;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mikepenz.materialdrawer.Drawer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.obvolix.MainActivity;
import me.obvolix.R;
import me.obvolix.api.ApiService;
import me.obvolix.api.ApiServiceResult;
import me.obvolix.data.Station;
import me.obvolix.drawer.DrawerMenu;
import me.obvolix.drawer.DrawerMenuService;
import me.obvolix.manager.LocationClientManager;
import me.obvolix.manager.LocationManager;
import me.obvolix.ui.UiEventResult;
import me.obvolix.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own listener for marker and map clicks, map load, view clicks, location
 * client connection and location updates, so each of these callbacks works on the fields below.
 */
public class MapActivity extends AppCompatActivity
        implements GoogleMap.OnMarkerClickListener, View.OnClickListener, GoogleMap.OnMapClickListener,
        GoogleMap.OnMapLoadedCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener
{
    /**
     * Intent extra keys read in onResume: a bike position, a no-location flag, a station to
     * preselect, and the access token and email that are passed on to the API, the drawer and the
     * menus.
     */
    public static final String EXTRA_RENTED_BIKE_LOCATION = "extra.bike.loc";
    public static final String EXTRA_NO_LOCATION = "extra.no.location";
    public static final String EXTRA_STATION = "extra.station";
    public static final String ACCESS_TOKEN = "access.token";
    public static final String EMAIL_ADDRESS = "email.address";

    private Resources resources;
    @Bind(R.id.map_view) MapView mapView;
    @Bind(R.id.msp_bike_place_details) MapSlidingPanel mspBikePlaceDetails;
    @Bind(R.id.ib_show_my_location) ImageButton ibMyLocation;
    @Bind(R.id.fb_help_call) FloatingActionMenu btnHelpOption;
    @Bind(R.id.cv_my_location_button) CardView cvMyLocation;
    @Bind(R.id.toolbar) Toolbar toolbar;
    /**
     * Holds only station pins, each drawn Marker mapped to its station; the user's pin and the
     * bike pin are never added, so selection and the nearest-station search see stations alone.
     */
    private final Map<Marker, Station> mapMarkers = new HashMap<>();
    private List<Station> stations;
    private String accessToken;
    private String emailAddress;
    /**
     * Pin icon for the user's position, made in onCreate once the map is available.
     */
    private BitmapDescriptor myLocationPin;
    /**
     * Last fix accepted by updateLocation; null until one arrives, and null again after
     * disableLocation.
     */
    private Location location;
    private ApiService apiService;
    private LocationClientManager locationClientManager;
    private LocationManager locationManager;
    private Marker selectedMarker;
    private Marker myLocationMarker;
    /**
     * Set true on each onResume and false by disableLocation; when it is false and no station is
     * picked, selectToNearest fits all stations in view instead of waiting for a fix.
     */
    private boolean locationEnabled;
    private LatLng lastBikeLocation;
    /**
     * Station from the intent to preselect; selectToNearest clears it once it is not found among
     * the pins.
     */
    private Station myStation;
    private boolean rentedBikeNotFound;
    private Drawer menu;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSION_ACCESS_FINE_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding, and the toolbar field must be bound before it can
        // become the action bar.
        setContentView(R.layout.activity_map);
        resources = getResources();

        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_app_menu);
        apiService = new ApiService();

        // Initializes the maps library so that BitmapDescriptorFactory can be used below and in
        // the marker code.
        MapsInitializer.initialize(this);

        // MapView needs each activity lifecycle call forwarded to it; the other forwards are in
        // onResume, onPause, onLowMemory, onDestroy and onSaveInstanceState.
        mapView.onCreate(savedInstanceState);

        Utils.createFloatingMenu(this, btnHelpOption, this, false);

        // Both managers share the platform location service: one reports whether location is on
        // and supplies the request settings, and the other connects and delivers fixes back to
        // this activity.
        android.location.LocationManager lm = (android.location.LocationManager)getSystemService(Context.LOCATION_SERVICE);
        locationManager = new LocationManager(this, lm);
        locationClientManager = new LocationClientManager(this, lm);

        GoogleMap map = mapView.getMap();
        // The listeners, the location client and the pin icon are set up only when the map is
        // available.
        if (map!= null)
        {
            map.setOnMarkerClickListener(this);
            map.setOnMapClickListener(this);
            map.setOnMapLoadedCallback(this);

            // Hide Google Maps application on devices
            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);

            // Permission is asked for only when neither fine nor coarse location is granted; the
            // answer arrives in onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSION_ACCESS_FINE_LOCATION);
            }
            // The built-in location dot and button stay off because the activity draws its own pin
            // with myLocationPin.
            map.setMyLocationEnabled(false);

            // Hands this activity to the client as both of its listeners; the connection itself
            // starts later, in loadMapData.
            locationClientManager.init(this, this);

            ibMyLocation.setOnClickListener(this);

            myLocationPin = BitmapDescriptorFactory.fromResource(R.drawable.my_location_pin);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mapView.onResume();

        getIntent().getExtras();

        // Extras are read again on every resume, along with the flags and station that drive the
        // branches below.
        accessToken = getIntent().getStringExtra(ACCESS_TOKEN);
        emailAddress = getIntent().getStringExtra(EMAIL_ADDRESS);
        lastBikeLocation = getIntent().getParcelableExtra(EXTRA_RENTED_BIKE_LOCATION);
        rentedBikeNotFound = getIntent().getBooleanExtra(EXTRA_NO_LOCATION, false);
        myStation = getIntent().getParcelableExtra(EXTRA_STATION);

        // The drawer is built again on every resume with the current email address.
        menu = DrawerMenu.generateDrawerMenu(this, toolbar, emailAddress);

        // Location counts as enabled until loadMapData or a failed connection turns it off.
        locationEnabled = true;
        // onResume runs many times, but EventBus rejects a second registration of the same
        // subscriber, so the call is guarded; onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }

        // if location to the bike ( app-server ) was not found
        if (rentedBikeNotFound)
        {
            showBikeNotFound();
        }

        // With a rented bike position, only the bike pin is drawn and no stations are fetched;
        // otherwise stations are requested and arrive later through manageApiResult.
        if (lastBikeLocation != null)
        {
            displayLastKnownBikeLocation();
        }
        else
        {
            apiService.getAllStations(accessToken);

            if (menu.isDrawerOpen())
            {
                menu.closeDrawer();
            }
            if (btnHelpOption != null && btnHelpOption.isOpened())
            {
                btnHelpOption.close(true);
            }
            // Starts the location client when location is on; otherwise it falls back to showing
            // all stations.
            loadMapData();
        }
    }

    @Override
    protected void onPause()
    {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        // Back closes one thing at a time, in this order: the help menu and the drawer (one press
        // closes both if both are open), then the detail panel; the activity closes only when none
        // of these was open. For example, with the drawer open and the panel showing, the first
        // press closes the drawer and the second hides the panel.
        boolean finish = true;
        boolean closePlaceDetails = true;
        if (btnHelpOption.isOpened())
        {
            btnHelpOption.close(true);
            finish = false;
            closePlaceDetails = false;
        }

        if (menu.isDrawerOpen())
        {
            menu.closeDrawer();
            finish = false;
            closePlaceDetails = false;
        }


        if (closePlaceDetails )
        {
            if ((mspBikePlaceDetails.getVisibility() == View.VISIBLE))
            {
                mspBikePlaceDetails.setVisibility(View.GONE);
                restoreDefaultState();
                finish = false;
            }
        }

        if (finish)
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onLowMemory()
    {
        mapView.onLowMemory();
        super.onLowMemory();
    }

    @Override
    protected void onDestroy()
    {
        mapView.onDestroy();
        super.onDestroy();
        // Pairs with the guarded registration in onResume.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop()
    {
        // The client is disconnected whenever the activity stops, and loadMapData connects it
        // again on the next resume.
        if (locationClientManager != null)
        {
            if (locationClientManager.isConnected())
            {
                locationClientManager.disconnect();
            }
        }
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    private void showDetail(@NonNull final Station station)
    {
        // Only fills the panel; onMarkerClick calls it after the station's pin has been redrawn as
        // selected.
        mspBikePlaceDetails.setData(station);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                } else if (locationClientManager.isConnected()) {
                    // The client connected before the grant, so the location is asked for now.
                    requestMyLocation();
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        // Every connection, including the one after each resume, asks for a location again.
        requestMyLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location)
    {
        // Each live fix takes the same path as a fresh cached location.
        updateLocation(location);
    }

    @Override
    public void onClick(View v)
    {
        // Help menu entries carry a tag and are passed to Utils with the token and email; the id
        // switch below handles the my-location button, which needs no tag.
        Object tag = v.getTag();
        if (tag != null)
        {
            Utils.manageFloatingMenu(this, tag, accessToken, emailAddress,
                    null
            );
        }
        switch(v.getId())
        {
            case R.id.ib_show_my_location:
                animateToMyLocation();
                break;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        // requestMyLocation also calls this with a null result, which the body never reads; the
        // map then falls back to stations without a location.
        disableLocation();
        Utils.showMessage(findViewById(R.id.map_coordinator_layout), getResources().getString(R.string.map_activity_cannot_retrieve_location));
    }

    @Override
    public void onMapClick(LatLng latLng)
    {
        // A tap on empty map hides the panel and turns the selected pin back to normal.
        mspBikePlaceDetails.setVisibility(View.GONE);
        restoreDefaultState();
    }

    @Override
    public void onMapLoaded()
    {
        // Setup pin display and some panning and zoom levels
        zoomToLastKnownBikeLocation();
        loadMapData();
    }

    /**
     * Handles a click on a map marker and populates and displays the bottom information panel.
     */
    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // The selected pin already shows as selected, with its station in the panel.
        if (marker.equals(selectedMarker))
        {
            // Returning true consumes the click, so the map skips its default marker behaviour of
            // centring and opening an info window.
            return true;
        }
        // The old selection is redrawn first, and its key in mapMarkers is replaced by a new
        // Marker.
        deselectMarker();
        Station station = mapMarkers.get(marker);
        if (station != null)
        {
            // The pin is drawn again with the selected look: the old Marker leaves both the map
            // and the lookup, and showMarker adds the new one and makes it selectedMarker. A
            // marker with no station, such as the user's or the bike's pin, changes nothing but is
            // still consumed.
            mapMarkers.remove(marker);
            marker.remove();
            showMarker(station, true);
            zoomToLocation(marker.getPosition());
            showDetail(station);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.app_menu, menu);
        // This screen shows the monitor entry and hides the explore entry.
        menu.findItem(R.id.menu_explore).setVisible(false);
        menu.findItem(R.id.menu_monitor).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        switch (item.getItemId())
        {
            case R.id.menu_monitor:
                // Monitor starts MainActivity; this activity is not finished.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Animates a zoom to a location.
     * @param latLng The location to zoom to.
     */
    private void zoomToLocation(@Nullable LatLng latLng)
    {
        if (latLng != null)
        {
            // Zoom level 14 frames a chosen station, while animateToMyLocation uses the closer
            // level 17.
            mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
        }
    }

    /**
     * Deselects a selected marker on the map and returns it to an unselected state.
     */
    private void deselectMarker()
    {
        if (selectedMarker != null)
        {
            selectedMarker.remove();
            // The station comes from mapMarkers, where showMarker stored selectedMarker before
            // setting it, and it is redrawn as unselected under a new key.
            showMarker(mapMarkers.remove(selectedMarker), false);
            selectedMarker = null;
        }
    }

    private void requestMyLocation()
    {
        // Both location calls throw SecurityException without location permission, and then no
        // location arrives: all stations show, as when the client cannot connect.
        try
        {
            Location lastKnownLocation = locationClientManager.getLastLocation();

            // A cached fix is used only when it is less than 15 minutes old: 15 * 60 * 1000 is
            // 900000 ms, so a fix from 10 minutes ago is shown at once, while one from 20 minutes
            // ago, or none at all, starts live updates instead.
            if (lastKnownLocation != null && lastKnownLocation.getTime() > System.currentTimeMillis() - (15 * 60 * 1000))
            {
                updateLocation(lastKnownLocation);
            }
            else if (locationClientManager.isConnected())
            {
                // The updates then arrive through onLocationChanged.
                locationClientManager.requestLocationUpdates(locationManager.getLocationRequest(), this);
            }
        }
        catch (SecurityException e)
        {
            onConnectionFailed(null);
        }
    }

    private void displayMarkers()
    {
        // With no stations the map is left as it is, but selection still runs against whatever
        // pins remain.
        if (stations != null && stations.size() > 0)
        {
            // Clearing also wipes the user's pin, so it is drawn again from the last known
            // location before the station pins.
            clearMap();
            setMyLocation(location); // create marker for my location
            for (Station station : stations)
            {
                // create all station markers
                showMarker(station, false);
            }
        }
        // Runs after every redraw, because the new Marker objects have replaced any earlier
        // selection.
        selectToNearest();
    }

    private void updateLocation(Location location)
    {
        // The my-location button appears only once a location has arrived.
        cvMyLocation.setVisibility(View.VISIBLE);
        // Reselection runs only for a new location. The pin below replaces the last one on every
        // call.
        if (!location.equals(this.location))
        {
            this.location = location;
            // location has changed, update the selected to the new nearest position.
            selectToNearest();
        }

        if (myLocationMarker != null)
        {
            myLocationMarker.remove();
        }
        myLocationMarker = mapView.getMap().addMarker(new MarkerOptions()
                .position(new LatLng(location.getLatitude(), location.getLongitude()))
                .icon(myLocationPin));
    }

    private void animateToMyLocation()
    {
        if (location != null)
        {
            animateToMyLocation(location);
        }
    }

    private void disableLocation()
    {
        // Clearing both the flag and the location makes selectToNearest fall back to the intent's
        // station or to fitting all stations.
        locationEnabled = false;
        location = null;
        selectToNearest();
    }

    private void restoreDefaultState()
    {
        // Same steps as deselectMarker; used when the panel is hidden by back or by a map tap.
        if (selectedMarker != null)
        {
            selectedMarker.remove();
            showMarker(mapMarkers.remove(selectedMarker), false);
            selectedMarker = null;
        }
    }

    /**
     * Attempt to zoom to the location of the rented bike to make it easier for the user to find
     * their bike by accounting for their current location in the bounds.
     */
    private void zoomToLastKnownBikeLocation()
    {
        if (lastBikeLocation!= null)
        {
            // The bounds always hold the bike and, when it is known, the user, so both fit on
            // screen; with the bike alone, the bounds are a single point.
            LatLngBounds.Builder builder = LatLngBounds.builder().include(lastBikeLocation);

            if (location!= null)
            {
                builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
            }

            zoomToBounds(builder.build());
        }
    }

    private void loadMapData()
    {
        // Connecting leads on to onConnected and requestMyLocation; with location off, stations
        // are fitted instead.
        if (locationManager.isLocationEnabled())
        {
            locationClientManager.connect();
        }
        else
        {
            disableLocation();
        }
    }

    private void setMyLocation(Location location)
    {
        // No pin is added for a null location; unlike updateLocation, this does not remove an
        // earlier pin, because its caller has just cleared the map.
        if (location!= null)
        {
            myLocationMarker = mapView.getMap().addMarker(new MarkerOptions()
                    .position(new LatLng(location.getLatitude(), location.getLongitude()))
                    .icon(myLocationPin));
        }
    }

    private void animateToMyLocation(Location location)
    {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(),
                        location.getLongitude())) // Sets the center of the map
                .zoom(17)                   // Sets the zoom
                .build();                   // Creates a CameraPosition from the builder
        mapView.getMap().animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }


    private void selectToNearest()
    {
        // Check to make sure there are stations
        boolean hasStations = mapMarkers != null && mapMarkers.size() > 0;
        // Choices are tried in this order: the intent's station, then the station nearest the
        // user, then, only with location off, a view of all stations. With location on but no fix
        // yet, nothing happens here, and the next updateLocation runs this again.
        if (hasStations)
        {
            Marker markerToSelect = null;

            // If there's a station for the selection
            if (myStation != null)
            {
                markerToSelect = getStationLocation();
                // if that station can't be found then clear station passed in from intent
                if (markerToSelect == null)
                {
                    myStation = null;
                }
            }

            // If the station we wanted to select was not found and we have a location
            if (location != null && markerToSelect == null)
            {
                // find closest marker to user
                markerToSelect = getNearestMarker();
            }

            if (markerToSelect != null)
            {
                // if we have an actual marker to select then select it
                onMarkerClick(markerToSelect);
            }
            // if there wasn't location or marker
            else if (!locationEnabled)
            {
                // nothing but zoom to bounds
                // (we don't want any of this to run on enable location startup so
                // we check that locationEnabled is false)
                zoomToBounds(getStationBounds());
            }
        }
    }

    private Marker showMarker(@NonNull MarkerOptions marker)
    {
        // Adds the pin without recording it in mapMarkers, so it takes no part in selection.
        return mapView.getMap().addMarker(marker);
    }

    private void showMarker(Station data, boolean selected)
    {
        // Each pin gets its own bitmap drawn with the station's title; selected and unselected
        // pins differ only in text colour.
        MarkerOptions markerOptions = new MarkerOptions()
                .position(data.getLocation())
                .icon(BitmapDescriptorFactory.fromBitmap(createOptimizedBitmap(data.getPinTitle(), selected)));

        Marker marker = showMarker(markerOptions);
        // The new Marker object is the key, so a redrawn station gets a new entry, and its old
        // entry must already have been removed.
        mapMarkers.put(marker, data);

        if (selected)
        {
            selectedMarker = marker;
        }
    }

    private void zoomToBounds(@NonNull LatLngBounds stationBounds)
    {
        // 30 dp of padding is converted to pixels for this screen; at a density of 2 that is 60
        // px.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
                .getDisplayMetrics());
        mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(stationBounds, padding));
    }

    /**
     * Tries to find a station that's already been add to the map.
     */
    @Nullable
    private Marker getStationLocation()
    {
        // A linear scan using Station.equals; it returns the first match, or null, which is also
        // the result when mapMarkers is empty.
        for(Marker marker : mapMarkers.keySet())
        {
            Station station = mapMarkers.get(marker);
            if (station != null && station.equals(myStation))
            {
                return marker;
            }
        }

        return null;
    }

    /**
     * Attempts to find the nearest marker the user's location.
     */
    @Nullable
    private Marker getNearestMarker()
    {
        // Needs location to be non-null; selectToNearest checks this before calling.
        return getNearestMarker(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    /**
     * Attempts to find the nearest marker the the given location.
     * @param location The location to find the nearest station to.
     * @return The marker of the nearest station to the given location.
     */
    @Nullable
    private Marker getNearestMarker(@NonNull LatLng location)
    {
        Marker nearestMarker = null;
        // Starting at the largest double means the first marker checked is taken; a later marker
        // replaces it only when strictly closer, so on a tie the one met first in HashMap order
        // stays. With no markers, the result is null.
        double distance = Double.MAX_VALUE;

        for (Marker marker : mapMarkers.keySet())
        {
            float[] distanceResult = new float[1];
            // Writes the distance in metres between the two points into distanceResult[0].
            Location.distanceBetween(location.latitude, location.longitude,
                    marker.getPosition().latitude, marker.getPosition().longitude, distanceResult);

            if (distanceResult[0] < distance)
            {
                distance = distanceResult[0];
                nearestMarker = marker;
            }
        }

        return nearestMarker;
    }

    @Nullable
    private LatLngBounds getStationBounds()
    {
        LatLngBounds stationBounds = null;

        // Returns null when there are no stations; otherwise it returns the smallest box holding
        // every station.
        if (stations != null && stations.size() > 0)
        {
            LatLngBounds.Builder builder = LatLngBounds.builder();

            for (Station station : stations)
            {
                builder.include(station.getLocation());
            }
            stationBounds = builder.build();
        }

        return stationBounds;
    }

    private Bitmap createOptimizedBitmap(String text, boolean isSelected)
    {
        // The base pin image is decoded again for each pin and then copied as mutable, because a
        // Canvas can draw only into a mutable bitmap.
        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.map_pin);
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        // getConfig returns null for formats it cannot name, and ARGB_8888 is used in that case.
        if (bitmapConfig == null)
        {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }

        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (isSelected)
        {
            paint.setColor(resources.getColor(R.color.orange));
        }
        else
        {
            paint.setColor(resources.getColor(R.color.white));
        }
        paint.setTextSize(resources.getDimension(R.dimen.map_pin_text_size));
        // Adds a one-pixel white shadow below the text.
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

        final Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Centres the text across the pin and puts its baseline one text height below the margin:
        // for a pin 60 px wide, a title 20 px wide and 12 px high, and an 8 px margin, x is 20 and
        // y is 20.
        int x = (bitmap.getWidth() - bounds.width()) / 2;
        int y = (int) resources.getDimension(R.dimen.map_pin_text_margin) + bounds.height();
        canvas.drawText(text, x, y, paint);

        return bitmap;
    }

    private void showBikeNotFound()
    {
        Utils.showMessage(findViewById(R.id.map_coordinator_layout), getResources().getString(R.string.map_bike_not_found));

    }

    private void displayLastKnownBikeLocation()
    {
        // only going to be called if rentedBikeLocation is not null
        // render a pin at the last known location of the rented bike

        clearMap();
        // The bike pin uses the default icon and a title so that its info window can open at once;
        // it is not put in mapMarkers.
        MarkerOptions opts = new MarkerOptions()
                .position(lastBikeLocation)
                .title(resources.getString(R.string.map_my_bike));

       Marker m = showMarker(opts);
        if (m != null)
        {
            m.showInfoWindow();
        }
    }

    private void clearMap()
    {
        // Removes every pin from the map, including the user's pin and the bike pin.
        mapView.getMap().clear();
        // The cleared pins leave the lookup and the selection too.
        mapMarkers.clear();
        selectedMarker = null;
    }


    /***********************************************************************************************
     * Event Bus start
     **********************************************************************************************/


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void manageApiResult(ApiServiceResult result)
    {
        // Only STATIONS_OK is acted on and any other code is ignored; its value is taken as the
        // station list, and every pin is redrawn.
        int resCode = result.getResult();

        switch (resCode)
        {
            case ApiServiceResult.STATIONS_OK:
                this.stations = (List<Station>) result.getValue();
                displayMarkers();
                break;

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void manageDrawerMenu(DrawerMenuService result)
    {
        int resCode = result.getResult();
        switch (resCode)
        {
            // Bicycles closes this screen and stations opens the map again through Utils; every
            // other entry goes to Utils with DM_STATIONS passed along.
            case DrawerMenuService.DM_BICYCLES:
                finish();
                break;

            case DrawerMenuService.DM_STATIONS:
                Utils.showMap(this, accessToken, emailAddress);
                break;

            default:
                Utils.manageDrawerMenu(this, resCode, accessToken, emailAddress,
                        DrawerMenuService.DM_STATIONS
                );
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void manageUiEvent(UiEventResult result)
    {
        int resCode = result.getResult();
        switch (resCode)
        {
            // Logout closes this activity; other codes are ignored.
            case UiEventResult.UI_LOGOUT:
                finish();
                break;

        }
    }

    /***********************************************************************************************
     * Event Bus end
     **********************************************************************************************/

}
