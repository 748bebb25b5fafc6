/*
 * Runs a shake-to-find-nearby-people screen: the activity places one fragment over its content,
 * and that fragment turns a device shake or a tap into a location lookup and a nearby-contacts
 * query. A shake or tap goes through doShakeHand, which plays a sound, animates the icon, asks the
 * fused location provider for updates and arms a 30-second timeout. The first location fix in
 * onLocationChanged fires ShakeFindFriendOperation and stops the updates. Results come back on the
 * app bus as UpdateNearbyListEvent, and the subscriber either fills the list shown through
 * ShakeHandAdapter or fires the operation again. The isShaking flag runs through all these steps
 * and blocks a second shake until cancelShakeHand clears it.
 */
package vn.briveren.ott.view.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.AppResManager;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.ContactList;
import vn.briveren.ott.operation.contact.ShakeFindFriendOperation;
import vn.briveren.ott.pubsub.event.UpdateNearbyListEvent;
import vn.briveren.ott.pubsub.subscriber.NearbySubcriber;
import vn.briveren.ott.utils.LocationUtils;
import vn.briveren.ott.utils.PlayServicesUtils;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.BaseFragment;
import vn.jalvaro.core.move.asynchronous.InAppTask;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.WalaBaseAdapter;
import vn.jalvaro.core.move.utilities.DrawableUtils;
import vn.jalvaro.core.move.utilities.ToastUtils;

/**
 * Shake hand with stranger
 */
public class ShakeHandActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.shake_hand);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment replaces whatever is in the window's content view, so the activity needs no
        // layout of its own.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new ShakeHandFragment()).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes the screen rather than going to a parent
            // screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Mirror of the fragment's shaking state, set only through
     * supportInvalidateOptionsMenuForShaking.
     */
    private boolean isShaking = false;

    /**
     * Called by the fragment when a search starts or ends; it stores the state and asks for the
     * menu to be rebuilt, which runs onPrepareOptionsMenu again.
     */
    public void supportInvalidateOptionsMenuForShaking(boolean isShake) {
        isShaking = isShake;
        supportInvalidateOptionsMenu();
    }


    /**
     * Does the screen's work and is itself the listener for the accelerometer, the Google API
     * client, location updates and the list, so every callback reads and writes the same fields.
     */
    public static class ShakeHandFragment extends BaseFragment
            implements
            SensorEventListener,
            GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener,
            LocationListener,
            AbsListView.OnScrollListener,
            AdapterView.OnItemClickListener {
        /**
         * Plays the shake sound; at most one player is held, because startPlaying releases the
         * previous one first.
         */
        private MediaPlayer mediaPlayer         = null;

        private RelativeLayout shakehandLayout;
        private RelativeLayout shakehandFrame;
        private ImageView      shakehandIcon;
        private TextView       shakehandGuide;

        private Animation shakehandAnimation;

        private SensorManager mSensorManager;
        /**
         * Holds the default accelerometer, not an orientation sensor; getDefaultSensor returns
         * null on a device without one.
         */
        private Sensor mOrientation;

        /**
         * True from the start of a search until cancelShakeHand runs; while it is set, sensor
         * events are ignored and doShakeHand does nothing, so one shake starts only one search.
         */
        private boolean isShaking      = false;
        /**
         * Smoothed change in acceleration magnitude, decayed by 0.9 on each sensor event; both
         * magnitudes start at standard gravity, so a phone at rest gives a delta near zero on the
         * first reading.
         */
        private float   mAccel         = 0.00f;  // acceleration apart from gravity
        private float   mAccelCurrent  = SensorManager.GRAVITY_EARTH; // current
        private float   mAccelLast     = SensorManager.GRAVITY_EARTH; // last

        private GoogleApiClient mGoogleApiClient;
        private LocationRequest mLocationRequest;
        private Location        currentLocation;
        /**
         * Carries only the 30-second search timeout, so cancelShakeHand can clear it with
         * removeCallbacksAndMessages(null) without touching any other handler.
         */
        private final Handler   mShakeHandler = new Handler();

        private ListView mListView;
        private FrameLayout mShakeFrame;

        private ShakeHandAdapter mShakeHandAdapter;
        /**
         * Nearby contacts shown in the list; the adapter is built with this list, and the bus
         * subscriber merges new results into it before refreshing.
         */
        private ContactList contactList = new ContactList();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.shakehand, container, false);

            shakehandLayout = (RelativeLayout) rootView.findViewById(R.id.shakehand);
            shakehandFrame  = (RelativeLayout) rootView.findViewById(R.id.shakehand_frame);
            shakehandIcon   = (ImageView)      rootView.findViewById(R.id.icon);
            shakehandGuide  = (TextView)       rootView.findViewById(R.id.guide);

            mShakeFrame     = (FrameLayout) rootView.findViewById(R.id.shakehand_list_frame);
            // The results list starts hidden; the subscriber shows it and hides the shake frame
            // once a non-empty result arrives.
            mShakeFrame.setVisibility(View.GONE);

            mShakeHandAdapter = new ShakeHandAdapter(getActivity(), contactList);
            mListView = (ListView) rootView.findViewById(R.id.shakehand_list);
            mListView.setAdapter(mShakeHandAdapter);

            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            PlayServicesUtils.checkGooglePlaySevices(getActivity());

            shakehandAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shakehand);
            // Sensor setup must be done before onResume, which registers the listener using these
            // two fields.
            mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            mOrientation   = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            shakehandLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doShakeHand();
                }
            });

            // A provider code of 1 opens the wireless settings screen and 3 opens the location
            // settings screen; any other value opens neither and setup carries on.
            int type = LocationUtils.getShareLocationProvider(getActivity());

            if (type == 1) {
                LocationUtils.showWirelessSetttings(getActivity());
            } else if (type == 3) {
                LocationUtils.showLocationSettings(getActivity());
            }

            mListView.setOnItemClickListener(this);

            // The client is built here but is connected only in onResume and disconnected in
            // onPause.
            buildGoogleApiClient();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Listening only between onResume and onPause keeps shake detection off while the
            // screen is hidden.
            mSensorManager.registerListener(this, mOrientation, SensorManager.SENSOR_DELAY_NORMAL);
            if (mGoogleApiClient != null) {
                mGoogleApiClient.connect();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // Cancel runs before disconnect because it removes location updates only while the
            // client is still connected; after disconnect that step would be skipped.
            cancelShakeHand();
            mSensorManager.unregisterListener(this);
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        }

        /**
         * Builds the client at most once, and the location request along with it, so
         * mLocationRequest is set whenever mGoogleApiClient is non-null and doShakeHand can pass
         * it.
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
            // Asks for a fix about every 5 s and accepts one as often as every 2 s, at balanced
            // power; only the first fix is used, because onLocationChanged removes the updates.
            mLocationRequest.setInterval(5000L);
            mLocationRequest.setFastestInterval(2000L);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }

        public void doShakeHand() {
            // Starts a search only if none is running; a tap or shake during a search is ignored.
            if (!isShaking) {
                isShaking = true;

                // The icon animation keeps running until cancelShakeHand clears it.
                shakehandIcon.startAnimation(shakehandAnimation);

                // change button shake to cancel
                if (getActivity() instanceof ShakeHandActivity) {
                    ((ShakeHandActivity) getActivity()).supportInvalidateOptionsMenuForShaking(isShaking);
                }

                // The sound is addressed by an android.resource URI inside this package; it starts
                // before the connection check, so it plays even when the search is cancelled right
                // away.
                Uri noti = Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131755010");
                startPlaying(noti);

                // The lookup needs a location, so the search goes on only with a connected client;
                // otherwise it ends at once, for example when the phone is shaken before the
                // connect started in onResume has finished.
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {

                    // request location updates
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
                    shakehandGuide.setText(R.string.shakehand_locating);
                    // Timeout: if the flag is still set 30 s later, the user is told nothing was
                    // found and the search is cancelled; if cancelShakeHand runs first, it removes
                    // this runnable.
                    mShakeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isShaking) {
                                ToastUtils.getInstance().showShortToast(R.string.shakehand_not_found);
                                cancelShakeHand();
                            }
                        }
                    }, 30000L);

                } else {
                    cancelShakeHand();
                }
            }
        }

        /**
         * Resets the flag, the menu, the guide text and the icon animation, drops a pending timeout
         * and removes location updates. The sound is released only in stopPlaying.
         */
        public void cancelShakeHand() {
            isShaking = false;
            mShakeHandler.removeCallbacksAndMessages(null);
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            if (getActivity() instanceof ShakeHandActivity) {
                ((ShakeHandActivity) getActivity()).supportInvalidateOptionsMenuForShaking(isShaking);
            }
            shakehandGuide.setText(R.string.shakehand_guide);
            shakehandIcon.clearAnimation();
        }

        /**
         * Last lookup operation, kept so the subscriber can fire it again on an empty result;
         * mReTry counts those repeat fires.
         */
        private ShakeFindFriendOperation op = null;
        private int mReTry = 0;


        private void startShakeRegisterTask(final double latitude, final double longitude) {
            shakehandGuide.setText(R.string.shakehand_finding);
            // Each new lookup resets the retry count, so every search gets its own retries.
            mReTry = 0;
            op = new ShakeFindFriendOperation(latitude, longitude);
            op.fire();
        }

        @Override
        public void onConnected(Bundle bundle) {

        }

        @Override
        public void onConnectionSuspended(int i) {

        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {

        }

        @Override
        public void onLocationChanged(Location location) {
            currentLocation = location;
            // Only the first non-null fix counts: it starts the lookup, and updates are then
            // removed so later fixes do not start more lookups; a null fix leaves the updates
            // running.
            if (currentLocation != null) {
                startShakeRegisterTask(currentLocation.getLatitude(), currentLocation.getLongitude());
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }

        private void startPlaying(Uri uri) {
            // Releasing any earlier player first keeps a single MediaPlayer alive.
            stopPlaying();
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(getActivity(), uri);
                // prepare is synchronous, so the sound loads on the main thread before start; an
                // IOException from setDataSource or prepare is only logged, and the player stays
                // held until stopPlaying.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                AppLog.tagApp().e(e.toString());
            }
        }

        void stopPlaying() {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        /**
         * Bus subscriber for lookup results, registered in onStart and unregistered in onDestroy;
         * ThreadMode.MAIN delivers on the main thread, so it can change views directly.
         */
        public final NearbySubcriber nearbySubcriber = new NearbySubcriber() {
            @Subscribe(threadMode = ThreadMode.MAIN)
            @Override
            public void onUpdateNearbyList(final UpdateNearbyListEvent event) {
                // A non-empty map shows the list: the shake frame is hidden, the results are
                // merged into contactList without raising further events, and the adapter redraws.
                if (event.getMap().size() > 0) {
                    shakehandFrame.setVisibility(View.GONE);
                    mShakeFrame.setVisibility(View.VISIBLE);
                    contactList.insertOrUpdateWithoutEvent(event.getMap());
                    mShakeHandAdapter.refresh();
                } else {
                    // An empty result fires the same operation again after one second, up to five
                    // times per search: mReTry grows inside the runnable, so with empty replies
                    // the check passes for 0 through 4 and stops at 5. This uses a new Handler, so
                    // cancelShakeHand does not remove these pending retries.
                    if (op != null && mReTry < 5) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mReTry ++;
                                op.fire();
                            }
                        }, 1000);
                    }
                }
            }
        };

        @Override
        public void onStart() {
            super.onStart();
            AppBusManager.getInstance().register(nearbySubcriber);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The player is released here, not in onPause, so the sound stops only when the
            // fragment is destroyed or a new sound starts.
            stopPlaying();
            AppBusManager.getInstance().unregister(nearbySubcriber);
        }

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // While a search runs, readings are skipped entirely, so mAccel is not updated in that
            // time.
            if (isShaking) return;

            float x = sensorEvent.values[0];
            float y = sensorEvent.values[1];
            float z = sensorEvent.values[2];

            mAccelLast = mAccelCurrent;
            // Magnitude of the acceleration vector with gravity included; only its change between
            // readings is used.
            mAccelCurrent = (float) Math.sqrt(x*x + y*y + z*z);
            float delta   = mAccelCurrent - mAccelLast;
            // Each step keeps 90% of the old value and adds the new change. Example: at rest
            // mAccel is about 0; a jolt from 9.81 to 21 m/s² gives a delta of 11.19, so mAccel
            // becomes 11.19 and the test below fires.
            mAccel        = mAccel * 0.9f + delta;

            // Because of the absolute value, a smoothed drop of more than 10 starts a search just
            // as a rise does.
            if (Math.abs(mAccel) > 10) {
                doShakeHand();
            }
        }

        /**
         * Caches a row's child views; position records which adapter row the views currently show.
         */
        public static class NearbyFriendViewHolder {
            private WalaImageView userAvatar;
            private TextView userDisplayName;
            private TextView sex;
            private TextView distance;
            private TextView timeAgo;
            private int position;
        }

        /**
         * Fills one list row from a contact; the holder is created the first time a view is bound
         * and is stored as its tag, so recycled rows skip the findViewById lookups.
         */
        private static void binding(int position, View convertView, Contact contact) {
            NearbyFriendViewHolder holder = (NearbyFriendViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new NearbyFriendViewHolder();
                convertView.setTag(holder);
                holder.userAvatar      = (WalaImageView) convertView.findViewById(R.id.user_avatar);
                holder.userDisplayName = (TextView) convertView.findViewById(R.id.user_name);
                holder.sex             = (TextView) convertView.findViewById(R.id.sex);
                holder.distance        = (TextView) convertView.findViewById(R.id.distance);
                holder.timeAgo         = (TextView) convertView.findViewById(R.id.time_stamp);
            }

            Context context = convertView.getContext();
            holder.position = position;
            // With no avatar URL, the picture is generated from the name, or from the phone number
            // when there is no name; if both are empty, the image is not set here.
            if (TextUtils.isEmpty(contact.getAvatar())) {
                if (!TextUtils.isEmpty(contact.getName())) {
                    holder.userAvatar.setImageDrawable(DrawableUtils.generalAvatarWithName(contact.getName()));
                } else if (!TextUtils.isEmpty(contact.getTel())) {
                    holder.userAvatar.setImageDrawable(DrawableUtils.generalAvatarWithPhone(contact.getTel()));
                }
            } else {
                holder.userAvatar.setImageURI(contact.getAvatar());
            }

            holder.userDisplayName.setText(contact.getName());

            // The sex view shows the age worked out from the birth date, and the gender appears
            // only as its icon.
            holder.sex.setText(String.valueOf(Utils.ageFromBirthDate(contact.getDob())));


            // Only male and female set an icon; for any other gender the view's drawable is not
            // changed.
            if (contact.getGender() == Contact.Gender.MALE) {
                holder.sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nearby_male, 0, 0, 0);
            } else {
                if (contact.getGender() == Contact.Gender.FEMALE) {
                    holder.sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nearby_female, 0, 0, 0);
                }
            }
            // 3 dp converted to pixels, for example 6 px at density 2.0; the cast drops any
            // fraction.
            holder.sex.setCompoundDrawablePadding((int) (3 * AppResManager.getInstance().getMetrics().density));

            holder.distance.setText(LocationUtils.approDistance(contact.getDistance()));
            holder.distance.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nearby_location, 0, 0, 0);
            holder.distance.setCompoundDrawablePadding((int) (3 * AppResManager.getInstance().getMetrics().density));

            // When the active time is zero, the time view is left untouched.
            if (contact.getActiveTime() != 0) {
                holder.timeAgo.setText(Utils.timeAgo(context, contact.getActiveTime()));
                holder.timeAgo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nearby_time, 0, 0, 0);
                holder.timeAgo.setCompoundDrawablePadding((int) (3 * AppResManager.getInstance().getMetrics().density));

            }
        }

        /**
         * Adapter over the fragment's ContactList; the fragment's static binding method builds
         * each row.
         */
        public static class ShakeHandAdapter extends WalaBaseAdapter<ContactList> {
            public ShakeHandAdapter(Context context, ContactList contactList) {
                super(context, contactList);
                inflater = LayoutInflater.from(context);
            }

            private LayoutInflater inflater;

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                View v = view;
                // Inflates a row only when no recycled view is passed in, then binds the contact
                // at this position in the base adapter's filterList.
                if (v == null) {
                    v = inflater.inflate(R.layout.nearby_list_item, parent, false);
                }
                ShakeHandFragment.binding(position, v, filterList.get(position));
                return v;
            }

            @Override
            public <H extends WalaBaseAdapter<ContactList>.BaseFilter> H getBaseFilter() {
                return null;
            }
        }

        /**
         * Background task whose result is written into a row's name only if the holder still shows
         * the same position, since the row may have been reused while the task ran.
         */
        private static class ChangeDisplayName extends InAppTask<Object, Void, String> {
            private NearbyFriendViewHolder viewHolder;
            private final int position;

            public ChangeDisplayName(int position) {
                this.position = position;
            }

            @Override
            protected String doInBackground(Object... params) {
                viewHolder = (NearbyFriendViewHolder) params[0];
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (viewHolder != null && viewHolder.position == position) {
                    viewHolder.userDisplayName.setText(result);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    }





}
