/*
 * Shows a location message on a map. onCreate inflates the map fragment, requests the map
 * asynchronously and loads the message named by the "id" extra. onMapReady then checks that this
 * message is a location with data. If it is, onMapReady sets up the map controls, drops a titled
 * blue marker at the coordinates and centres the camera there.
 */
package vn.briveren.ott.view.activity.others;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.model.messsage.LocationMessage;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.view.BaseActivity;

public class ViewLocationActivity extends BaseActivity implements OnMapReadyCallback {

    private String id = null;
    private Message message = null;

    private SupportMapFragment mMapFragment;
    private GoogleMap mGoogleMap;
    private Marker mMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.view_location);
        setContentView(R.layout.location_detail);

        mMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Registers this activity as the map callback. onMapReady reads the message field set
        // further down and simply returns while it is null, leaving a plain map.
        mMapFragment.getMapAsync(this);

        Bundle extras = getIntent().getExtras();
        // Without an "id" extra the message stays null, so the map is shown with no marker.
        if (extras == null || !extras.containsKey("id"))
            return;

        id = extras.getString("id");
        message = SqlDatabaseManager.getInstance().getMessage(id);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // The my-location layer is switched on before any checks, so it applies even when no
        // marker is drawn. The Maps API requires location permission to be granted for this call.
        mGoogleMap.setMyLocationEnabled(true);

        if (message == null || message.getType() != Message.Type.LOCATION || mMapFragment == null)
            return;

        // The type check above is what allows the data to be cast to LocationMessage here.
        LocationMessage locationMessage = (LocationMessage) message.getData();
        if (locationMessage == null) {
            AppLog.tagApp().detailError("LocationMessage null");
            return;
        }

        LatLng latLng = new LatLng(locationMessage.getLat(), locationMessage.getLng());

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Controls setting
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setRotateGesturesEnabled(true);
        googleMap.getUiSettings().setScrollGesturesEnabled(true);
        googleMap.getUiSettings().setTiltGesturesEnabled(true);
        // The my-location dot stays visible, but its button, which would move the camera away from
        // the marker, is hidden.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setZoomGesturesEnabled(true);

        MarkerOptions mo = new MarkerOptions();
        mo.position(latLng);
        mo.title(locationMessage.getPlace());
        mo.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));

        mMarker = googleMap.addMarker(mo);
        // Opens the marker's info window so the place name set as its title shows without a tap.
        mMarker.showInfoWindow();
        // Jumps without animation to zoom level 15, centred on the marker's coordinates.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }
}
