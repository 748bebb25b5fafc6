/*
 * Builds the slide-out menu: a parallax list whose header shows the signed-in user's name, phone,
 * avatar and cover, followed by fixed menu rows. onCreateView inflates the list and the header and
 * attaches a ListMenuFunctionAdapter. onActivityCreated fills the shared item list and hands it to
 * the adapter. Row clicks are routed by list position to pages, a QR scanner, store and browser
 * links, or a logout confirmation. Profile details are refreshed from the session in onResume and
 * from bus events received between onStart and onStop.
 */
package vn.briveren.ott.view.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.model.Profile;
import vn.briveren.ott.pubsub.event.UpdateProfileViewEvent;
import vn.briveren.ott.pubsub.subscriber.UpdateProfileViewSubscriber;
import vn.briveren.ott.utils.dialog.AskConfirmDialog;
import vn.briveren.ott.utils.dialog.OnConfirmDialogAction;
import vn.briveren.ott.utils.widget.ParallaxScrollListView;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.view.BaseFragment;
import vn.briveren.ott.view.activity.NearbyActivity;
import vn.briveren.ott.view.activity.ProfileActivity;
import vn.briveren.ott.view.activity.ScanQRCodeActivity;
import vn.briveren.ott.view.activity.account.ElectronicWalletActivity;
import vn.briveren.ott.view.activity.setting.FeedbackActivity;
import vn.briveren.ott.view.activity.setting.ProductActivity;
import vn.briveren.ott.view.activity.setting.SettingAccountActivity;
import vn.briveren.ott.view.activity.setting.SettingApplicationActivity;
import vn.briveren.ott.view.activity.setting.SupportActivity;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.DrawableUtils;
import vn.jalvaro.core.move.utilities.StringUtils;

public class SlideMenuFragment extends BaseFragment {

    /**
     * Menu ids double as list positions. The header sits at 0, so the first row (MENU_SETTING_APP
     * = 1) is at list position 1 and MENU_LOGOUT is at 10.
     */
    public static final int MENU_HEADER = 0;
    public static final int MENU_SETTING_APP = MENU_HEADER + 1;
    public static final int MENU_SETTING_ACC = MENU_HEADER + 2;
    public static final int MENU_ACCOUNT = MENU_HEADER + 3;
    public static final int MENU_QRCODE = MENU_HEADER + 4;
    public static final int MENU_RATING = MENU_HEADER + 5;
    public static final int MENU_FEEDBACK = MENU_HEADER + 6;
    public static final int MENU_WEBSITE = MENU_HEADER + 7;
    public static final int MENU_SUPPORT = MENU_HEADER + 8;
    public static final int MENU_ABOUT = MENU_HEADER + 9;
    public static final int MENU_LOGOUT = MENU_HEADER + 10;

    private ParallaxScrollListView mListView;
    private ListMenuFunctionAdapter mAdapter;
    /**
     * This same list instance is handed to the adapter in swapDatasource, so it is the adapter's
     * backing data after onActivityCreated.
     */
    private ArrayList<SlideMenuFunction> menuItems = new ArrayList<>();
    private View mHeaderView;

    private TextView mName;
    private TextView mPhone;
    private WalaImageView mAvatar;
    private WalaImageView mCover;

    public static SlideMenuFragment newInstance() {
        return new SlideMenuFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.slide_menu, container, false);
        mListView = (ParallaxScrollListView) contentView.findViewById(R.id.slide_menu_list);
        // The adapter starts with no data; getCount returns 0 until swapDatasource supplies the
        // list.
        mAdapter = new ListMenuFunctionAdapter(getActivity());

        // Inflated with no parent; the list attaches it as a header below, where it takes list
        // position 0.
        mHeaderView = inflater.inflate(R.layout.slide_menu_header, null);
        mName = (TextView) mHeaderView.findViewById(R.id.user_name);
        mPhone = (TextView) mHeaderView.findViewById(R.id.user_phone);
        mAvatar = (WalaImageView) mHeaderView.findViewById(R.id.user_avatar);
        mCover = (WalaImageView) mHeaderView.findViewById(R.id.user_cover);

        mListView.setParallaxView(mHeaderView.findViewById(R.id.user_cover));
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mAdapter);
        return mListView;
    }

    /**
     * This is not a Fragment callback, so it runs only when called from outside, and it needs
     * onCreateView to have set mListView first.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        mListView.setViewsBounds(1.0);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clearing first keeps the rows from doubling if onActivityCreated runs again on the same
        // fragment instance.
        menuItems.clear();
        menuItems.add(new SlideMenuFunction(MENU_SETTING_APP, R.string.setting_app, R.drawable.ic_slide_setting_app, false));
        menuItems.add(new SlideMenuFunction(MENU_SETTING_ACC, R.string.setting_account, R.drawable.ic_slide_setting_account, false));
        menuItems.add(new SlideMenuFunction(MENU_ACCOUNT, R.string.viettalk_account, R.drawable.ic_slide_account, false));
        // Only the QR code row shows a divider; the adapter shows or hides each row's divider from
        // this flag.
        menuItems.add(new SlideMenuFunction(MENU_QRCODE, R.string.str_scan_qr_code_menu, R.drawable.ic_bar_code, true));
        menuItems.add(new SlideMenuFunction(MENU_RATING, R.string.rate, R.drawable.ic_slide_rating, false));
        menuItems.add(new SlideMenuFunction(MENU_FEEDBACK, R.string.feedback, R.drawable.ic_slide_feedback, false));
        menuItems.add(new SlideMenuFunction(MENU_WEBSITE, R.string.website, R.drawable.ic_slide_website, false));
        menuItems.add(new SlideMenuFunction(MENU_SUPPORT, R.string.support, R.drawable.ic_slide_support, false));
        menuItems.add(new SlideMenuFunction(MENU_ABOUT, R.string.about, R.drawable.ic_slide_about, false));
        menuItems.add(new SlideMenuFunction(MENU_LOGOUT, R.string.logout, R.drawable.ic_slide_logout, false));

        // Orders rows by menu id so that adapter index plus one equals the id used in the click
        // switch below; subtraction is safe because the ids are small.
        Collections.sort(menuItems, new Comparator<SlideMenuFunction>() {
            @Override
            public int compare(SlideMenuFunction lhs, SlideMenuFunction rhs) {
                return lhs.getPosition() - rhs.getPosition();
            }
        });

        mAdapter.swapDatasource(menuItems);
        // list position 0 is the header view, so positions match the MENU_* values
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0, the header, matches no case here; taps on the header are handled by
                // the header's own click listener set below.
                switch (position) {
                    case MENU_SETTING_APP:
                        ViewManager.getInstance().showPage(SettingApplicationActivity.class);
                        break;

                    case MENU_SETTING_ACC:
                        ViewManager.getInstance().showPage(SettingAccountActivity.class);
                        break;

                    case MENU_ACCOUNT:
                        ViewManager.getInstance().showPage(ElectronicWalletActivity.class);
                        break;

                    case MENU_QRCODE:
                        // Starts the zxing scan flow with ScanQRCodeActivity as the capture
                        // screen; the integrator is built on the host activity, so that activity
                        // receives the scan result.
                        IntentIntegrator scanIntegrator = new IntentIntegrator(getActivity());
                        scanIntegrator.setCaptureActivity(ScanQRCodeActivity.class).initiateScan();
                        break;

                    case MENU_RATING: {
                        // Tries the store app's market URI first. If no activity handles it, the
                        // ActivityNotFoundException branch opens the same package page over http
                        // instead.
                        try {
                            AppLog.tagApp().e("APP PACKAGE: " + getContext().getPackageName());
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("market://details?id=" + getContext().getPackageName()));
                            marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(marketIntent);
                        } catch (ActivityNotFoundException anfe) {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName()));
                            marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(marketIntent);
                        }
                    }
                    break;

                    case MENU_FEEDBACK: {
                        ViewManager.getInstance().showPage(FeedbackActivity.class);
                    }
                    break;

                    case MENU_WEBSITE: {
                        // Opens the URL held in R.string.website_url with the default ACTION_VIEW
                        // handler.
                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website_url)));
                        startActivity(launchBrowser);
                    }
                    break;

                    case MENU_SUPPORT: {
                        ViewManager.getInstance().showPage(SupportActivity.class);
                    }
                    break;

                    case MENU_ABOUT: {
                        ViewManager.getInstance().showPage(ProductActivity.class);
                    }
                    break;

                    case MENU_LOGOUT: {
                        // Logout happens only through the dialog's accept callback; cancelling
                        // does nothing, and the session stays open.
                        AskConfirmDialog.init(getString(R.string.logout_confirm), new OnConfirmDialogAction() {
                            @Override
                            public void onAccept() {
                                SessionManager.getInstance().logout();
                            }

                            @Override
                            public void onCancel() {

                            }
                        }).show(SlideMenuFragment.this.getFragmentManager(), getString(R.string.logout));
                    }
                    break;
                }
            }
        });

        // Taps on the header open the profile page; this listener is set on the header view
        // itself, not through the list's item listener.
        mHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewManager.getInstance().showPage(ProfileActivity.class);
            }
        });
    }

    /**
     * Kept as a field so the same instance is registered in onStart and unregistered in onStop.
     * MAIN thread mode delivers events on the UI thread, where updateProfile touches views.
     */
    private UpdateProfileViewSubscriber updateProfileViewSubscriber = new UpdateProfileViewSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void handleUpdateProfileView(UpdateProfileViewEvent event) {
            updateProfile(event.getProfile());
        }
    };

    /**
     * Fills the header from a profile, falling back to hint strings when the name or phone is
     * empty. A non-empty avatar value loads its thumbnail by appending "_thumb.png". An empty one
     * uses a picture generated from the name, or else from the phone, and if both are empty the
     * current image is left as is. An empty cover also leaves the current cover unchanged.
     */
    private void updateProfile(Profile profile) {
        if (TextUtils.isEmpty(profile.getName())) {
            mName.setText(getText(R.string.username));
        } else {
            mName.setText(profile.getName());
        }

        if (TextUtils.isEmpty(profile.getTel())) {
            mPhone.setText(getText(R.string.phone_hint));
        } else {
            // A plus sign is prepended to the stored value, so a tel of "123" shows as "+123".
            mPhone.setText("+" + profile.getTel());
        }

        if (profile.getAvatar().equals("")) {
            if (StringUtils.isEmpty(profile.getName())) {
                if (!StringUtils.isEmpty(profile.getTel())) {
                    mAvatar.setImageDrawable(DrawableUtils.generalAvatarWithPhone(profile.getTel()));
                }
            } else {
                mAvatar.setImageDrawable(DrawableUtils.generalAvatarWithName(profile.getName()));
            }
        } else {
            mAvatar.setImageURI(profile.getAvatar() + "_thumb.png");
        }

        if (!profile.getCover().equals("")) {
            mCover.setImageURI(profile.getCover());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes from the session's current profile on every resume, which also covers changes
        // made while the fragment was stopped and the bus was not registered.
        if (SessionManager.getInstance() != null && SessionManager.getInstance().checkSession()) {
            updateProfile(SessionManager.getInstance().getProfile());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so bus events arrive only while the fragment is
        // started.
        AppBusManager.instance().register(updateProfileViewSubscriber);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppBusManager.instance().unregister(updateProfileViewSubscriber);
    }


    /**
     * Starts NearbyActivity directly, with the same flags LocationSharingAcceptListener uses; no
     * dialog is shown here.
     */
    public void showLocationSharingConfirmDialog() {
        Intent locationSharing = new Intent(getActivity(), NearbyActivity.class);
        locationSharing.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        locationSharing.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(locationSharing);
    }

    // =========================================================================
    // BEGIN MAIN FUNCTIONAL ELEMENT
    // =========================================================================
    public static class SlideMenuFunction {

        /**
         * Menu id, which also equals the row's list position counting the header; the rows are
         * sorted by it.
         */
        private int position;
        private int nameResId;
        /**
         * Drawable id for the row's icon, while nameResId is the string resource for its label.
         */
        private int leftResId;
        /**
         * When true, the row's divider view is visible; otherwise it is GONE and takes no space.
         */
        private boolean hasDivider;

        public SlideMenuFunction(int position, int nameResId, int leftResId, boolean hasDivider) {
            this.position = position;
            this.nameResId = nameResId;
            this.leftResId = leftResId;
            this.hasDivider = hasDivider;
        }

        public int getPosition() {
            return position;
        }

        public int getNameResId() {
            return nameResId;
        }

        public int getLeftResId() {
            return leftResId;
        }

        public boolean isHasDivider() {
            return hasDivider;
        }
    }
    // =========================================================================
    // END MAIN FUNCTIONAL ELEMENT
    // =========================================================================


    // =========================================================================
    // BEGIN MAIN FUNCTIONAL LIST VIEW ADAPTER
    // =========================================================================
    public static class ListMenuFunctionAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<SlideMenuFunction> menuItems;
        private DisplayMetrics metrics;

        public ListMenuFunctionAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.metrics = context.getResources().getDisplayMetrics();
        }

        @Override
        public int getCount() {
            // Returns 0 until swapDatasource has supplied a list, so the adapter can be attached
            // before any data exists.
            return menuItems == null ? 0 : menuItems.size();
        }

        /**
         * Keeps a reference to the given list rather than a copy, so later changes to that list
         * show after the next notify. A null argument keeps the current list and calls
         * notifyDataSetInvalidated instead.
         */
        public void swapDatasource(ArrayList<SlideMenuFunction> items) {
            if (items != null) {
                this.menuItems = items;
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        @Override
        public SlideMenuFunction getItem(int position) {
            // Indexes the adapter's own list, which excludes the header; the ListView offsets for
            // header rows before calling this.
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the adapter index, which stays stable because the row order is
            // fixed after sorting.
            return position;
        }

        /**
         * Caches a row's child views in its tag so that recycled rows skip findViewById.
         */
        class ViewHolder {
            ImageView icon;
            TextView name;
            View divider;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            ViewHolder holder;
            // A null convertView means there is no row to recycle, so one is inflated with a new
            // holder; otherwise the holder stored in the recycled row's tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                rowView = inflater.inflate(R.layout.slide_menu_item, parent, false);
                holder.icon = (ImageView) rowView.findViewById(R.id.icon);
                holder.name = (TextView) rowView.findViewById(R.id.name);
                holder.divider = rowView.findViewById(R.id.divider);
                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (ViewHolder) rowView.getTag();
            }

            SlideMenuFunction item = menuItems.get(position);

            // Every field is set on each call because a recycled row still shows its previous
            // item's icon, label and divider state.
            holder.icon.setImageResource(item.getLeftResId());
            holder.name.setText(item.getNameResId());
            holder.divider.setVisibility(item.isHasDivider() ? View.VISIBLE : View.GONE);

            return rowView;
        }

    }


    // =========================================================================
    // END MAIN FUNCTIONAL LIST VIEW ADAPTER
    // =========================================================================

}
