/*
 * Shows contacts near the device's current location in a pull-to-refresh list. onActivityCreated
 * builds a GoogleApiClient for the fused location API and connects it. onConnected and onRefresh
 * then request updates, and the first fix in onLocationChanged sends the position to the server,
 * builds a ListNearbyContactsOperation from saved search preferences and stops updates. The
 * subscriber registered in onStart handles bus events. An UpdateLocationEvent fires the stored
 * operation, and an UpdateNearbyListEvent refills the shared nearbyList and ends the spinner.
 * binding fills each row from a Contact.
 */
package vn.briveren.ott.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.R;
import vn.briveren.ott.component.AppPrefManager;
import vn.briveren.ott.component.AppResManager;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.ContactList;
import vn.briveren.ott.operation.contact.ClearLocationOperation;
import vn.briveren.ott.operation.contact.ListNearbyContactsOperation;
import vn.briveren.ott.operation.contact.UpdateLocationOperation;
import vn.briveren.ott.pubsub.event.ClearLocationEvent;
import vn.briveren.ott.pubsub.event.UpdateLocationEvent;
import vn.briveren.ott.pubsub.event.UpdateNearbyListEvent;
import vn.briveren.ott.pubsub.subscriber.NearbySubcriber;
import vn.briveren.ott.utils.LocationUtils;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.view.BaseFragment;
import vn.briveren.ott.view.activity.NearbyActivity;
import vn.jalvaro.core.move.asynchronous.InAppTask;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.WalaBaseAdapter;
import vn.jalvaro.core.move.utilities.DrawableUtils;

public class NearbyListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, ListView.OnScrollListener, AdapterView.OnItemClickListener {
    private LinearLayout mLoadingMoreLayout;

    private SwipeRefreshLayout mSwipeLayout;
    private boolean continueLoading = true;
    private ListView mListView;
    private NearbyFriendAdapter mNearbyFriendAdapter;
    /**
     * Passed to the adapter at construction. The subscriber clears and refills this same object
     * and then calls refresh instead of supplying a new list.
     */
    private ContactList nearbyList = new ContactList();
    private View mEmpty;
    private ImageView mSetting;
    private TextView mSettingContent;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    private Location currentLocation;
    /**
     * Null until the first location fix, so handleUpdateLocationEvent fires it only once it
     * exists. Each new fix replaces it with an operation built from the current preferences.
     */
    private ListNearbyContactsOperation listNearbyContactsOperation = null;

    public NearbyListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nearby_list, container, false);

        mSwipeLayout = view.findViewById(R.id.swipe_refresh_layout);
        mListView = view.findViewById(R.id.nearby_list);
        mEmpty = view.findViewById(R.id.nearby_empty);
        mLoadingMoreLayout = (LinearLayout) inflater.inflate(R.layout.load_more, mListView, false);

        mNearbyFriendAdapter = new NearbyFriendAdapter(getActivity(), nearbyList);

        View header = view.findViewById(R.id.nearby_header);
        mSettingContent = (TextView) header.findViewById(R.id.nearby_setting_content);
        mSetting = (ImageView) header.findViewById(R.id.nearby_setting_icon);
        // The load-more footer is attached only while setAdapter runs and is removed right after,
        // so the list starts without a footer.
        mListView.addFooterView(mLoadingMoreLayout);
        mListView.setAdapter(mNearbyFriendAdapter);
        mListView.removeFooterView(mLoadingMoreLayout);
        mEmpty.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NearbyActivity) getActivity()).toggleSettingLayout();
            }
        });

        mSwipeLayout.setOnRefreshListener(this);

        mListView.setOnItemClickListener(this);

        // The client is built once and then connected. The outcome arrives in onConnected or
        // onConnectionFailed.
        buildGoogleApiClient();

        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onRefresh() {

        // There are three cases. A connected client requests fresh updates and shows the spinner.
        // A built but disconnected client reconnects, and onConnected then requests updates. With
        // no client, the spinner just stops.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            FusedLocationProviderApi locationProviderApi = LocationServices.FusedLocationApi;
            locationProviderApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

            setRefreshing(true);
        } else if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        } else {
            setRefreshing(false);
        }
    }

    /**
     * Builds the client and the location request together, so mLocationRequest is set whenever
     * mGoogleApiClient is non-null, and a second call changes nothing.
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
        // Asks for a fix every 5000 ms, accepts one as often as every 2000 ms, and uses balanced
        // power accuracy. onLocationChanged removes the updates after the first non-null fix.
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(2000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            if (continueLoading) {
                continueLoading = false;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < (mNearbyFriendAdapter.getCount())) {

        }
    }

    public void clearLocation() {
        final ClearLocationOperation operation = new ClearLocationOperation();
        // The progress dialog is shown before the operation fires, and cancelling the dialog stops
        // the operation.
        showProgressDialog(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (operation != null) {
                    operation.stop();
                }
            }
        });
        operation.fire();
    }

    /**
     * Registered on the bus in onStart and unregistered in onDestroy. Every handler runs on the
     * main thread, so it may touch views.
     */
    public final NearbySubcriber nearbySubcriber = new NearbySubcriber() {

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void handleClearLocationEvent(ClearLocationEvent event) {
            // Removes each saved search filter and the stored location, and writes the distance
            // flag back as true after removing it. It then finishes the hosting activity.
            AppPrefManager.getInstance().remove("nearby_search_gender");
            AppPrefManager.getInstance().remove("nearby_search_min_age");
            AppPrefManager.getInstance().remove("nearby_search_max_age");
            AppPrefManager.getInstance().remove("nearby_search_time");
            AppPrefManager.getInstance().remove("nearby_search_distance");

            AppPrefManager.getInstance().setBoolean("nearby_search_distance", true);
            AppPrefManager.getInstance().remove("key_location");
            getActivity().finish();
        }

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onUpdateNearbyList(UpdateNearbyListEvent event) {
            // Replaces the contents rather than merging them: the list is cleared, refilled from
            // the event's map in distance order, and then redrawn. The empty view shows only when
            // the map left no entries.
            nearbyList.clearData();
            nearbyList.insertOrUpdateWithSortViaDistance(event.getMap());
            mNearbyFriendAdapter.refresh();
            if (nearbyList.mapSize() > 0) {
                mEmpty.setVisibility(View.GONE);
            } else {
                mEmpty.setVisibility(View.VISIBLE);
            }
            setRefreshing(false);
        }

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void handleUpdateLocationEvent(UpdateLocationEvent event) {
            // A location event that arrives before the first fix has no operation to fire and is
            // ignored.
            if (listNearbyContactsOperation != null) {
                listNearbyContactsOperation.fire();
            }
        }
    };

    /**
     * Posts the change to the layout's message queue, so the caller's thread does not matter and
     * the change applies after pending view work. Before onCreateView the layout is null and
     * nothing happens.
     */
    public void setRefreshing(final boolean refreshing) {
        if (mSwipeLayout != null) {
            try {
                mSwipeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeLayout.setRefreshing(refreshing);
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        this.currentLocation = location;
        // A null location only clears currentLocation; it does not refresh, query or stop updates.
        if (location != null) {
            setRefreshing(true);

            // update location to server
            UpdateLocationOperation updateLocationOperation = new UpdateLocationOperation(location.getLatitude(), location.getLongitude());
            updateLocationOperation.fire();

            // read search settings
            int genderSetting = AppPrefManager.getInstance().getInt("nearby_search_gender", 2);
            int minAge = AppPrefManager.getInstance().getInt("nearby_search_min_age", 18);
            int maxAge = AppPrefManager.getInstance().getInt("nearby_search_max_age", 40);
            boolean time = AppPrefManager.getInstance().getBoolean("nearby_search_time", true);
            boolean distance = AppPrefManager.getInstance().getBoolean("nearby_search_distance", false);

            String gender;
            // Code 1 uses the female string resource, code 0 the male one, code 2 a fixed literal,
            // and any other code an empty label. Only the display text depends on this; the
            // numeric code is what goes to the operation.
            switch (genderSetting) {
                case 1:
                    gender = getString(R.string.profile_gender_female);
                    break;
                case 0:
                    gender = getString(R.string.profile_gender_male);
                    break;
                case 2:
                    gender = "Tất cả";
                    break;
                default:
                    gender = "";
                    break;
            }

            // The header shows the gender label and the age range, for example 18 - 40 with the
            // defaults.
            mSettingContent.setText("Giới tính: " + gender + "   Tuổi: " + minAge + " - " + maxAge + " tuổi");
            // The operation is only built here; handleUpdateLocationEvent fires it.
            listNearbyContactsOperation = new ListNearbyContactsOperation(genderSetting, minAge, maxAge == 2 ? 4 : maxAge, time, distance);
            // Stops updates after the first usable fix, so one refresh produces one location
            // upload. onRefresh and onConnected request updates again.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only stops the spinner; the client is still non-null, so the next onRefresh tries
        // connect again.
        setRefreshing(false);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs on every successful connect, including reconnects started from onRefresh, so each
        // one yields a new fix.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        setRefreshing(true);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended client is not connected, so the next onRefresh goes through its reconnect
        // branch.
        setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

        AppBusManager.getInstance().unregister(nearbySubcriber);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppBusManager.getInstance().register(nearbySubcriber);
    }

    /**
     * Reuses the holder kept in the view's tag, or creates it on first use. It records the row
     * position, then fills the avatar, the name, the age with a gender icon, the distance, and an
     * optional active-time stamp.
     */
    private static void binding(int position, View view, Contact item) {
        NearbyFriendViewHolder holder = (NearbyFriendViewHolder) view.getTag();
        if (holder == null) {
            holder = new NearbyFriendViewHolder();
            view.setTag(holder);
            holder.userAvatar = (WalaImageView) view.findViewById(R.id.user_avatar);
            holder.userDisplayName = (TextView) view.findViewById(R.id.user_name);
            holder.sex = (TextView) view.findViewById(R.id.sex);
            holder.distance = (TextView) view.findViewById(R.id.distance);
            holder.timeAgo = (TextView) view.findViewById(R.id.time_stamp);
        }
        Context context = view.getContext();
        holder.position = position;
        // Avatar order: the avatar URI when present, else a drawable generated from the name, else
        // one from the phone number, else no image. Every branch sets the image, so a recycled row
        // never keeps the previous contact's picture.
        if (TextUtils.isEmpty(item.getAvatar())) {
            if (!TextUtils.isEmpty(item.getName())) {
                holder.userAvatar.setImageDrawable(DrawableUtils.generalAvatarWithName(item.getName()));
            } else if (!TextUtils.isEmpty(item.getTel())) {
                holder.userAvatar.setImageDrawable(DrawableUtils.generalAvatarWithPhone(item.getTel()));
            } else {
                holder.userAvatar.setImageDrawable(null);
            }
        } else {
            holder.userAvatar.setImageURI(item.getAvatar());
        }
        holder.userDisplayName.setText(item.getName());
        // The sex field shows the age computed from the birth date. Gender only picks the leading
        // icon, and any gender other than MALE or FEMALE clears it.
        holder.sex.setText(String.valueOf(Utils.ageFromBirthDate(item.getDob())));
        if (item.getGender() == Contact.Gender.MALE) {
            holder.sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nearby_male, 0, 0, 0);
        } else if (item.getGender() == Contact.Gender.FEMALE) {
            holder.sex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nearby_female, 0, 0, 0);
        } else {
            holder.sex.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // 3 dp converted to pixels and truncated: density 2.0 gives 6 px, and 1.5 gives 4.5,
        // truncated to 4 px.
        int dp3 = (int) (3 * AppResManager.getInstance().getMetrics().density);
        holder.sex.setCompoundDrawablePadding(dp3);

        holder.distance.setText(LocationUtils.approDistance(item.getDistance()));
        holder.distance.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nearby_location, 0, 0, 0);
        holder.distance.setCompoundDrawablePadding(dp3);

        // Visibility is set in both branches because the row may be recycled from a contact that
        // showed a stamp.
        if (item.getActiveTime() > 0) {
            holder.timeAgo.setVisibility(View.VISIBLE);
            holder.timeAgo.setText(Utils.timeForActiveTime(context, item.getActiveTime()));
            holder.timeAgo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nearby_time, 0, 0, 0);
            holder.timeAgo.setCompoundDrawablePadding(dp3);
        } else {
            holder.timeAgo.setVisibility(View.GONE);
        }
    }

    /**
     * Rows come from the base adapter's filterList. getBaseFilter returns null, so this adapter
     * supplies no filter of its own.
     */
    public static class NearbyFriendAdapter extends WalaBaseAdapter<ContactList> {
        private LayoutInflater inflater;

        public NearbyFriendAdapter(Context context, ContactList nearbUserList) {
            super(context, nearbUserList);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.nearby_list_item, parent, false);
            }
            // Row binding, including view-holder caching in the tag, is left to the static binding
            // method.
            NearbyListFragment.binding(position, convertView, filterList.get(position));
            return convertView;
        }

        @Override
        public <H extends BaseFilter> H getBaseFilter() {
            return null;
        }
    }

    private static class ChangeDisplayName extends InAppTask<Object, Void, String> {
        private final int position;

        private NearbyFriendViewHolder viewHolder;

        public ChangeDisplayName(int position) {
            super();
            this.position = position;
        }

        @Override
        protected String doInBackground(Object... params) {
            viewHolder = (NearbyFriendViewHolder) params[0];
            return null;
        }

        @Override
        protected void onPostExecute(String displayName) {
            // The position check drops a result whose holder has since been rebound to a different
            // row.
            if (viewHolder != null && viewHolder.position == position) {
                viewHolder.userDisplayName.setText(displayName);
            }
        }
    }

    /**
     * Row view cache stored as the view's tag. position is rewritten on every bind, so delayed
     * work can check that the row still shows the item it started for.
     */
    public static class NearbyFriendViewHolder {
        private int position;
        private WalaImageView userAvatar;
        private TextView userDisplayName;
        private TextView sex;
        private TextView distance;
        private TextView timeAgo;

    }
}
