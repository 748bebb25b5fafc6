/*
 * Shows a map header above a list of places near a location so the chat user can pick one to send.
 * The coordinate comes either from a fix cached in preferences within the last minute or from one
 * fused-location update. Each new coordinate goes through convertLatLngToAddress, which clears the
 * list and runs a reverse-geocoding task for a "current location" entry and a Places nearby search
 * for cafes in parallel. Both results merge into mVenues, which the adapter shows below the map.
 * When the map is movable, two seconds after the user stops moving it the camera center is read
 * back and the search repeats.
 */
package vn.briveren.ott.view.fragment.chat.features;

import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.AppPrefManager;
import vn.briveren.ott.component.AppResManager;
import vn.briveren.ott.model.messsage.Attribution;
import vn.briveren.ott.model.messsage.Photo;
import vn.briveren.ott.model.messsage.Place;
import vn.briveren.ott.utils.LocationUtils;
import vn.briveren.ott.utils.ReverseGeocodingTask;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.utils.widget.map.MapWrapper;
import vn.briveren.ott.utils.widget.map.NonScrollableHeaderListView;
import vn.briveren.ott.utils.widget.map.WalaMapFragment;
import vn.jalvaro.core.move.asynchronous.InAppTask;
import vn.jalvaro.core.move.utilities.ToastUtils;

/**
 * Receives its own Play services connection and location callbacks, which buildGoogleApiClient
 * registers, while the host drives its size and scrolling through the overridden panel methods.
 */
public class LocationFragment extends BaseMoreFeatureFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private LocationManager locationManager;
    private NonScrollableHeaderListView mListVenue;
    private ProgressBar mLoading;

    private PlaceListAdapter mVenueAdapter;
    private Location currentLocation;
    /**
     * Zero means no coordinate yet; setUpMapIfNeeded moves the camera only when both are nonzero.
     * They are written from the cache, from a location fix, or from the map camera target.
     */
    private double latitude = 0, longitude = 0;
    /**
     * Backs the adapter; nearby results replace it wholesale, so after each swap the field and the
     * adapter hold the same list.
     */
    private ArrayList<Venue> mVenues = new ArrayList<Venue>();

    /**
     * Latest reverse-geocoded entry, kept so the nearby search can put it in front of its results.
     */
    private Venue mCurrentVenue;
    /**
     * Inflated once and kept, so a recreated view reuses the same header instead of inflating
     * another.
     */
    private View header;
    private RelativeLayout mMapHeaderFramer;
    private FrameLayout mMapFrame;
    private WalaMapFragment mMapFragment;
    private GoogleMap mMap;
    /**
     * Base map header height set in onCreateView and scaled by setSlideUp.
     */
    private int headerHeight;

    /**
     * Puts the flag in the arguments bundle so it survives recreation; onActivityCreated reads it
     * back.
     */
    public static LocationFragment newInstance(boolean mapMovable){
        LocationFragment fragment = new LocationFragment();
        Bundle bundle  = new Bundle();
        bundle.putBoolean("mapMovable", mapMovable);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View getScrollableView() {
        // The list counts as the scrollable view only while scrolling is enabled, which
        // setExpandedStateForCurrentScrollView turns on when the panel expands.
        if (mListVenue != null && mListVenue.isScrollEnabled()) {
            return mListVenue;
        }
        return null;
    }

    @Override
    public void setExpandedStateForCurrentScrollView(boolean isExpanded) {
        if (mListVenue != null) {
            mListVenue.setScrollEnabled(isExpanded);
        }
    }

    @Override
    public void setSlideUp(float slideUp) {
        if (mMapHeaderFramer != null && mMapFrame != null) {
            // Height grows linearly from headerHeight at slideUp 0 to 1.5 times it at slideUp 1;
            // for headerHeight 600 and slideUp 0.5 this gives 600 × 1.25 = 750.
            int scaleHeightView = (int) (headerHeight * (1d + slideUp * 0.5d));

            // expand map view
            mMapHeaderFramer.getLayoutParams().height = scaleHeightView;
            mMapHeaderFramer.requestLayout();

            // The map frame gets the same height as its container so the map keeps filling the
            // header while it grows.
            mMapFrame.getLayoutParams().height = scaleHeightView;
            mMapFrame.requestLayout();
        }
    }

    @Override
    public void setPageSelected() {

    }

    /**
     * Keeps a reference to the list passed to swapData rather than a copy, so later changes to
     * that list show on the next notify.
     */
    private static class PlaceListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<Venue> mVenues;

        private PlaceListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * A null list invalidates the view but keeps the previous data in place.
         */
        private void swapData(ArrayList<Venue> venues) {
            if (venues != null) {
                mVenues = venues;
                this.notifyDataSetChanged();
            } else {
                this.notifyDataSetInvalidated();
            }
        }

        @Override
        public int getCount() {
            // Zero before the first swapData call, since mVenues starts null.
            return mVenues == null ? 0 : mVenues.size();
        }

        @Override
        public Venue getItem(int position) {
            return mVenues.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids; they are adapter positions, so the list header shifts them
            // by one in the click listener.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final VenueHolder holder;
            // Rows are inflated once and their child views cached in a holder kept as the view
            // tag; recycled rows reuse the holder.
            if (convertView == null) {
                holder = new VenueHolder();
                convertView = inflater.inflate(R.layout.more_feature_location_item, parent, false);
                convertView.setTag(holder);


                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.address = (TextView) convertView.findViewById(R.id.address);

                holder.icon = (WalaImageView) convertView.findViewById(R.id.icon);

            } else {
                holder = (VenueHolder) convertView.getTag();
            }

            // getPlaceName falls back to the address when a venue has no name.
            holder.name.setText(mVenues.get(position).getPlaceName());
            // An empty address hides the second line, so the row shows only the name.
            if (TextUtils.isEmpty(mVenues.get(position).getAddress())) {
                holder.address.setVisibility(View.GONE);
            } else {
                holder.address.setText(mVenues.get(position).getAddress());
                holder.address.setVisibility(View.VISIBLE);
            }


            // Without a photo URL the row shows the location drawable as a background; otherwise
            // the photo URL is loaded into the image view.
            if (TextUtils.isEmpty(mVenues.get(position).getPhoto())) {
                holder.icon.setBackgroundResource(R.drawable.ic_post_location);
            } else {
                holder.icon.setImageURI(mVenues.get(position).getPhoto());
            }

            return convertView;
        }
    }


    /**
     * Cached child views of one list row, stored as that row's tag.
     */
    private static class VenueHolder {
        TextView name;
        TextView address;
        WalaImageView icon;
    }

    /**
     * Created in onActivityCreated or onStart and set to null in onStop; used only to post and
     * cancel the delayed search.
     */
    private Handler mHandler;
    private boolean mapMovable = false;
    /**
     * Last visible top of the map frame, so the parallax offset is set only when it changes.
     */
    private int lastTopValue = 0;

    /**
     * Reads the camera center and reruns the address and nearby search there; it is posted with a
     * delay after map interaction.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            LatLng target = mMap.getCameraPosition().target;
            latitude = target.latitude;
            longitude = target.longitude;
            convertLatLngToAddress();
        }
    };

    //Google API

    private String getUrl(double latitude, double longitude, String nearbyPlace) {
        StringBuilder googlePlacesUrl = new StringBuilder("https://maps.googleapis.com/maps/api/place/nearbysearch/json?");
        googlePlacesUrl.append("location=" + latitude + "," + longitude);
        googlePlacesUrl.append("&radius=" + 5000);
        googlePlacesUrl.append("&type=" + nearbyPlace);
        googlePlacesUrl.append("&sensor=true");
        AppLog.tagApp().e(googlePlacesUrl.toString());
        googlePlacesUrl.append("&key=YOUR_API_KEY");
        return googlePlacesUrl.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.more_feature_location, container, false);

        mListVenue = (NonScrollableHeaderListView) rootView.findViewById(R.id.location_list);

        // A header kept from an earlier view is reused rather than inflated again.
        if (header == null) {
            header = inflater.inflate(R.layout.more_feature_location_header, mListVenue, false);
        }

        mLoading = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        // Map fragment
        headerHeight = (int) (AppResManager.getInstance().getKeyboardHeight()
                - getResources().getDimension(R.dimen.location_item_height));

        mMapHeaderFramer = (RelativeLayout) header.findViewById(R.id.map_header_frame);
        mMapHeaderFramer.getLayoutParams().height = headerHeight;
        mMapHeaderFramer.requestLayout();

        mMapFrame = (FrameLayout) header.findViewById(R.id.map_frame);
        mMapFrame.getLayoutParams().height = headerHeight;
        mMapFrame.requestLayout();

        // The header is added before the adapter is set, which older ListView versions require.
        mListVenue.addHeaderView(header);

        mVenueAdapter = new PlaceListAdapter(getActivity());
        mListVenue.setAdapter(mVenueAdapter);

        // The map fragment is looked up in the child fragment manager first, then in the host's
        // manager; if both miss, map setup and camera moves are skipped.
        mMapFragment = ((WalaMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map_fragment));
        if (mMapFragment == null) {
            mMapFragment = (WalaMapFragment) getFragmentManager()
                    .findFragmentById(R.id.map_fragment);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHandler = new Handler();
        Bundle mBundle = this.getArguments();
        if(mBundle!=null){
            // Defaults to a fixed map when no arguments or flag are present.
            mapMovable = mBundle.getBoolean("mapMovable",false);
        }
        mListVenue.setMapMovable(mapMovable);
        if(mMapFragment != null) {
            // Each map interaction cancels any pending search and schedules a new one 2000 ms
            // later. The search runs only once the map has been still for two seconds.
            mMapFragment.setOnUpdateMapAfterUserInteraction(new MapWrapper.UpdateMapAfterUserInteraction() {

                @Override
                public void onUpdateMapAfterUserInteraction() {
                    mHandler.removeCallbacks(runnable);
                    mHandler.postDelayed(runnable, 2000);
                }
            });
        }

        mListVenue.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View item,
                                    int position, long id) {
                // Position 0 is the map header, so adapter items start at position 1 and are read
                // with position - 1.
                if (position == 0) {
                    return;
                }
                Venue venue = mVenueAdapter.getItem(position - 1);
                // The last argument is true for the first row below the map, which holds the
                // current-location entry whenever one was produced.
                mChatActionListener.onChooseLocation(venue.getAddress(),venue.getName(),venue.getLat(),venue.getLng(),position==1);
            }
        });
        mListVenue.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Parallax: the map frame is moved down by half of its scrolled-off top, so a hidden
            // top of 200 puts it at y 100 and the map scrolls at half the list speed.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Rect scrollBounds = new Rect();
                mMapFrame.getLocalVisibleRect(scrollBounds);
                if (lastTopValue != scrollBounds.top) {
                    lastTopValue = scrollBounds.top;
                    mMapFrame.setY((float) (scrollBounds.top / 2.0));
                }
            }
        });

        // Map setup starts before the location lookup; whichever finishes later moves the camera,
        // since both onMapReady and the location paths check for the other.
        setUpMapIfNeeded();
        startGetLocation();
    }


    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            if (mMapFragment != null) {
                mMapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mMap = googleMap;
                        if(mMap!=null) {
                            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            // A fixed map has every gesture and control turned off, so it acts as
                            // a static preview of the chosen spot.
                            if (!mapMovable) {
                                mMap.getUiSettings().setCompassEnabled(false);
                                mMap.getUiSettings().setRotateGesturesEnabled(false);
                                mMap.getUiSettings().setScrollGesturesEnabled(false);
                                mMap.getUiSettings().setTiltGesturesEnabled(false);
                                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                                mMap.getUiSettings().setZoomControlsEnabled(false);
                                mMap.getUiSettings().setZoomGesturesEnabled(false);
                            }
                        }
                        // Both coordinates must be nonzero, meaning a location was already found
                        // before the map became ready.
                        if (latitude != 0 && longitude != 0) {
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
                        }
                    }
                });

            }
        }
    }

    public void startGetLocation() {
        // States 1 and 3 open a settings screen and state 4 shows an error, each ending the
        // lookup. Any other value goes on to read the location.
        int locate_state = LocationUtils.getShareLocationProvider(getActivity());
        if (locate_state == 1) {
            LocationUtils.showWirelessSetttings(getActivity());
            return;
        } else if (locate_state == 3) {
            LocationUtils.showLocationSettings(getActivity());
            return;
        } else if (locate_state == 4) {
            showSnackBar(R.string.system_error);
            return;
        }
        long time = AppPrefManager.getInstance().getLong("last_location_time_scan");
        // onLocationChanged stores the fix time, so a fix younger than 60000 ms is reused without
        // connecting to location services.
        if (time != 0 && System.currentTimeMillis() - time <= 60000) { // 1minutes = 60 seconds
            double lat = AppPrefManager.getInstance().getLong("last_latitude_scan");
            // Coordinates are cached as longs in millionths of a degree, so a stored 10762622
            // becomes 10.762622.
            latitude = (lat * 1.0) / 1_000_000;
            double lon = AppPrefManager.getInstance().getLong("last_longitude_scan");
            longitude = (lon * 1.0) / 1_000_000;
            convertLatLngToAddress();
            if (mMap != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
            }
        } else {
            // get location
            buildGoogleApiClient();
            mGoogleApiClient.connect();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // onStop clears the handler, so it is recreated here when the fragment becomes visible
        // again.
        if (mHandler == null) {
            mHandler = new Handler();
        }
    }

    @Override
    public void onStop() {
        // Cancels a pending camera search, drops the handler and disconnects the location client
        // while the fragment is stopped.
        if (runnable != null && mHandler != null) {
            mHandler.removeCallbacks(runnable);
            mHandler = null;
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        }
        super.onStop();
    }

    /**
     * Builds the client and its request once; later calls reuse both, so startGetLocation can
     * reconnect the same client.
     */
    protected synchronized void buildGoogleApiClient() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            createLocationRequest();
        }
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Updates every 5 s and at most every 2 s at balanced power, though onLocationChanged
        // removes them after the first non-null fix.
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(2000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    /**
     * A null location is ignored and updates keep coming.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
        if (currentLocation != null) {
            // The fix is cached with its time for one minute of reuse by startGetLocation.
            // Coordinates are stored in millionths of a degree, truncated, so 10.7626229 is stored
            // as 10762622.
            AppPrefManager.getInstance()
                    .setLong("last_location_time_scan", System.currentTimeMillis())
                    .setLong("last_latitude_scan", (long) (currentLocation.getLatitude() * 1_000_000))
                    .setLong("last_longitude_scan", (long) (currentLocation.getLongitude() * 1_000_000));
            latitude = currentLocation.getLatitude();
            longitude = currentLocation.getLongitude();
            if (mMap != null)
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
            convertLatLngToAddress();

            // Removing updates after the first fix makes each connection deliver one coordinate
            // and one search.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Uses the request built in createLocationRequest, which buildGoogleApiClient always
        // creates together with the client.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Does nothing once the fragment is detached. Otherwise it empties the shown list and starts
     * both lookups on the shared executor, where they run in parallel and may finish in either
     * order.
     */
    private void convertLatLngToAddress() {
        if (!isAdded()) {
            return;
        }

        mVenues.clear();
        mVenueAdapter.swapData(mVenues);
        new ReverseGeocodingTask(getActivity(), latitude, longitude, new ReverseGeocodingTask.ReverseGeocodingTaskListener() {

            @Override
            public void onComplete(LatLng location, String address) {
                // The fragment may have been detached while geocoding ran, so the result is
                // dropped then.
                if (!isAdded()) {
                    return;
                }

                //location name
                mCurrentVenue = new Venue();
                mCurrentVenue.setName(getString(R.string.current_location));
                mCurrentVenue.setAddress(address);
                mCurrentVenue.setLat(location.latitude);
                mCurrentVenue.setLng(location.longitude);

                // The current-location entry replaces an existing one at the front or is inserted
                // before nearby results. For example, if the cafes A and B arrive first, the list
                // goes from [A, B] to [current, A, B].
                synchronized (mVenues) {
                    if (mVenues.size() > 0) {
                        if (!mVenues.get(0).getName().equals(mCurrentVenue.getName())) {
                            mVenues.add(0, mCurrentVenue);
                        } else {
                            mVenues.set(0, mCurrentVenue);
                        }
                    } else {
                        mVenues.add(mCurrentVenue);
                    }
                }
                mVenueAdapter.swapData(mVenues);
            }

            // On cancel the entry keeps the fragment's coordinates with an empty address, so the
            // raw position can still be chosen.
            @Override
            public void onCancel() {
                if (!isAdded()) {
                    return;
                }
                mCurrentVenue = new Venue();
                mCurrentVenue.setName(getString(R.string.current_location));
                mCurrentVenue.setAddress("");
                mCurrentVenue.setLat(latitude);
                mCurrentVenue.setLng(longitude);
                synchronized (mVenues) {
                    if (mVenues.size() > 0) {
                        if (!mVenues.get(0).getName().equals(mCurrentVenue.getName())) {
                            mVenues.add(0, mCurrentVenue);
                        } else {
                            mVenues.set(0, mCurrentVenue);
                        }
                    } else {
                        mVenues.add(mCurrentVenue);
                    }
                }
                mVenueAdapter.swapData(mVenues);
            }
        }).executeOnExecutor(InAppTask.QUAD_THREAD_EXECUTOR);

        new InAppTask<Void, Void, ArrayList<Venue>>() {

            @Override
            protected ArrayList<Venue> doInBackground(Void... voids) {
                // Reads the fragment coordinates when the task runs, so a later search can
                // overwrite them before this one starts.
                String url = getUrl(latitude, longitude, "cafe");
                ArrayList<Venue> nearBy = new ArrayList<>();
                String data = null;
                // A failed download is logged and leaves data null, which gives an empty result
                // below.
                try {
                    GetNearbyPlacesData.DownloadUrl downloadUrl = new GetNearbyPlacesData.DownloadUrl();
                    data = downloadUrl.readUrl(url);
                } catch (Exception e) {
                    AppLog.tagApp().e("GooglePlacesReadTask", e.toString());
                }
                GetNearbyPlacesData.DataParser dataParser = new GetNearbyPlacesData.DataParser();

                // Empty or null data skips parsing and returns the empty list.
                if(!TextUtils.isEmpty(data)){
                    nearBy = GetNearbyPlacesData.ShowNearbyPlaces(dataParser.parse(data));
                }

                return nearBy;
            }

            @Override
            protected void onPostExecute(ArrayList<Venue> venues) {
                super.onPostExecute(venues);
                if(!isAdded()) {
                    return;
                }
                // Any exception from hiding the loading bar is swallowed.
                try {
                    mLoading.setVisibility(View.GONE);
                } catch (Exception e) {

                }

                // With results, a known current-location entry goes in front. If geocoding has not
                // produced one yet, a toast reports an error and the geocode callback later
                // inserts it into this list.
                if(venues.size() > 0) {
                    if(mCurrentVenue != null) {
                        venues.add(0, mCurrentVenue);
                    } else {
                        ToastUtils.showShortToast(getActivity(), R.string.error_get_place);
                    }
                    synchronized (mVenues) {
                        // The field now points at the new results, so a later geocode callback
                        // merges into the list being shown.
                        mVenues = venues;
                        mVenueAdapter.swapData(venues);
                    }
                }else{
                    // With no nearby results the list shows only the current-location entry; if
                    // neither is available it stays cleared.
                    if(mCurrentVenue != null) {
                        ArrayList<Venue> nearBy = new ArrayList<>();
                        nearBy.add(mCurrentVenue);

                        synchronized (mVenues) {
                            mVenues = nearBy;
                            mVenueAdapter.swapData(nearBy);
                        }
                    }
                }
            }
        }.executeOnExecutor(InAppTask.QUAD_THREAD_EXECUTOR);
    }

    /**
     * One selectable row: a place from the nearby search or the current-location entry, with an
     * optional photo URL.
     */
    private static class Venue {

        private String venue_id;
        private String name;
        private String address;
        private double lat;
        private double lng;
        private String icon;
        private String photo;

        public String getVenue_id() {
            return venue_id;
        }

        public void setVenue_id(String venue_id) {
            this.venue_id = venue_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        /**
         * Shown title: the name, or the address when the name is empty.
         */
        public String getPlaceName() {
            if (TextUtils.isEmpty(name)) {
                return address;
            }
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }
    }
    //Get API
    private static class GetNearbyPlacesData {
        /**
         * Converts parsed places into venues; null input gives an empty list. An exception while
         * converting one place is logged and only that place is left out.
         */
        private static ArrayList<Venue> ShowNearbyPlaces(ArrayList<Place> nearbyPlace) {
            ArrayList<Venue> mPlaces = new ArrayList<>();
            if (nearbyPlace == null) {
                return mPlaces;
            }
            for (int i = 0; i < nearbyPlace.size(); i++) {
                try {
                    Venue place = new Venue();
                    place.setName(nearbyPlace.get(i).getmPlaceName());
                    place.setAddress(nearbyPlace.get(i).getmVicinity());
                    // Coordinates arrive as strings and are parsed here; a value that fails to
                    // parse drops the place through the catch below.
                    place.setLat(Double.parseDouble(nearbyPlace.get(i).getmLat()));
                    place.setLng(Double.parseDouble(nearbyPlace.get(i).getmLng()));
                    if (nearbyPlace.get(i).getmPhotos().length > 0) {
                        // Uses only the first photo's reference, asking for at most 1024 by 1024
                        // pixels.
                        String photoURL = "https://maps.googleapis.com/maps/api/place/photo?"
                                + "&key=YOUR_API_KEY"
                                + "&sensor=true"
                                + "&maxwidth=" + 1024
                                + "&maxheight=" + 1024;
                        photoURL = photoURL
                                + "&photoreference=" + nearbyPlace.get(i).getmPhotos()[0].getmPhotoReference();
                        place.setPhoto(photoURL);
                    }
                    mPlaces.add(place);
                } catch (Exception e) {
                    AppLog.tagApp().e("Places error: " + e.toString());
                }
            }
            return mPlaces;
        }

        private static class DownloadUrl {
            /**
             * Reads the whole response body, joining lines without separators. Any exception
             * during the request is logged and an empty string is returned. Only closing the
             * stream can throw the declared IOException.
             */
            public String readUrl(String theUrl) throws IOException {
                String data = "";
                InputStream inputStream = null;
                HttpsURLConnection urlConnection = null;
                try {
                    URL url = new URL(theUrl);
                    urlConnection = (HttpsURLConnection) url.openConnection();
                    urlConnection.connect();
                    inputStream = urlConnection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuffer sb = new StringBuffer();
                    String line = "";
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    data = sb.toString();
                    if(TextUtils.isEmpty(data)){
                        AppLog.tagApp().e("Error download json nearby place");
                    }
                    br.close();
                } catch (Exception e) {
                    AppLog.tagApp().detailError("Exception", e.toString());
                } finally {
                    // Closing the stream and disconnecting happen whether or not reading
                    // succeeded.
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                return data;
            }
        }

        private static class DataParser {

            /**
             * Returns the "results" array as places. Malformed JSON or a missing array leaves the
             * array null, which getPlaces treats as zero items.
             */
            public ArrayList<Place> parse(String jsonData) {
                JSONArray jsonArray = null;
                JSONObject jsonObject;

                try {
                    jsonObject = new JSONObject(jsonData);
                    jsonArray = jsonObject.getJSONArray("results");
                } catch (JSONException e) {
                    AppLog.tagApp().e("Places parse error: " + e.toString());
                }
                return getPlaces(jsonArray);
            }

            private ArrayList<Place> getPlaces(JSONArray jsonArray) {
                int count = jsonArray == null ? 0 : jsonArray.length();
                ArrayList<Place> placesList = new ArrayList<>();
                Place placeMap;

                // A JSONException on one item is logged and that item is skipped, so the list may
                // be shorter than the array.
                for (int i = 0; i < count; i++) {
                    try {
                        placeMap = getPlace((JSONObject) jsonArray.get(i));
                        placesList.add(placeMap);
                    } catch (JSONException e) {
                        AppLog.tagApp().e("Places add error: " + e.toString());
                    }
                }

                return placesList;
            }

            /**
             * Name, vicinity and photos are optional, but every photo must carry width, height,
             * photo_reference and html_attributions. On any JSONException the place is returned
             * with only the fields set before the failure.
             */
            private Place getPlace(JSONObject googlePlaceJson) {
                Place place = new Place();
                try {
                    if (!googlePlaceJson.isNull("name")) {
                        place.setmPlaceName(googlePlaceJson.getString("name"));
                    }

                    if (!googlePlaceJson.isNull("vicinity")) {
                        place.setmVicinity(googlePlaceJson.getString("vicinity"));
                    }

                    if (!googlePlaceJson.isNull("photos")) {
                        JSONArray photos = googlePlaceJson.getJSONArray("photos");
                        Photo mPhotos[] = new Photo[photos.length()];
                        for (int j = 0; j < photos.length(); j++) {
                            mPhotos[j] = new Photo();
                            mPhotos[j].setmWidth(((JSONObject) photos.get(j)).getInt("width"));
                            mPhotos[j].setmHeight(((JSONObject) photos.get(j)).getInt("height"));
                            mPhotos[j].setmPhotoReference(((JSONObject) photos.get(j)).getString("photo_reference"));

                            JSONArray html_attributions = ((JSONObject) photos.get(j)).getJSONArray("html_attributions");
                            Attribution mAttributions[] = new Attribution[html_attributions.length()];
                            for (int k = 0; k < html_attributions.length(); k++) {
                                mAttributions[k] = new Attribution();
                                mAttributions[k].setmHtmlAttribution(html_attributions.getString(k));
                            }
                            mPhotos[j].setmAttributions(mAttributions);
                        }
                        place.setmPhotos(mPhotos);
                    }

                    // Interested place
                    place.setmLat(googlePlaceJson.getJSONObject("geometry").getJSONObject("location").getString("lat"));
                    place.setmLng(googlePlaceJson.getJSONObject("geometry").getJSONObject("location").getString("lng"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppLog.tagApp().e("EXCEPTION: ", e.toString());
                }
                return place;
            }
        }
    }

}
