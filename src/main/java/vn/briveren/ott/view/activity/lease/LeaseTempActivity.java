/*
 * Shows one random number from RandNumberStoreOperation at a time and lets the user register it
 * against the profile's phone number. The activity does nothing but host LeaseTempFragment as its
 * whole content. The fragment starts with only the select button; pressing it shows the reload
 * frame, turns on swipe-to-refresh and fires the first random request, and after that the reload
 * button and the swipe gesture fire more. Replies arrive as bus events to leaseSubscriber, which
 * is registered in onStart and unregistered in onStop and which fills in the number and price and
 * rebinds the register button.
 */
package vn.briveren.ott.view.activity.lease;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.operation.lease.RandNumberStoreOperation;
import vn.briveren.ott.operation.lease.RegisterMyNumberOperation;
import vn.briveren.ott.pubsub.event.LeaseRandomNumberEvent;
import vn.briveren.ott.pubsub.event.LeaseRegisterEvent;
import vn.briveren.ott.pubsub.subscriber.LeaseSubscriber;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.BaseFragment;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.StringUtils;

public class LeaseTempActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lease_temp_phone);
        // Puts the fragment in place of the activity's whole content view.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new LeaseTempFragment()).commit();
    }

    public static class LeaseTempFragment extends BaseFragment {
        private SwipeRefreshLayout mSwipeLayout;
        private Button mRandom;
        private View mReloadFrame;
        private TextView mPhoneNumber;
        private TextView mPrice;
        private Button mReload;
        private Button mRegister;

        /**
         * Kept in a field so the progress dialog's cancel listener can stop the pending random
         * request.
         */
        private RandNumberStoreOperation randNumberStoreOperation = null;
        /**
         * Kept in a field so the progress dialog's cancel listener can stop the pending
         * registration.
         */
        private RegisterMyNumberOperation registerMyNumberOperation = null;
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.lease_temp, container, false);

            mSwipeLayout = (SwipeRefreshLayout) root.findViewById(R.id.ptr_layout);
            mSwipeLayout.setColorSchemeResources(R.color.colorAccent);

            mRandom = (Button) root.findViewById(R.id.lease_temp_select);
            mReloadFrame = root.findViewById(R.id.lease_temp_reload_frame);
            mPhoneNumber = (TextView) root.findViewById(R.id.lease_temp_phone);
            mPrice = (TextView) root.findViewById(R.id.lease_temp_price);

            mReload = (Button) root.findViewById(R.id.lease_temp_reload);
            mRegister = (Button) root.findViewById(R.id.lease_temp_register);
            return root;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Initial state: only the select button is visible, and swipe-to-refresh stays off so
            // it cannot fire a request before the first selection.
            mRandom.setVisibility(View.VISIBLE);
            mReloadFrame.setVisibility(View.INVISIBLE);
            mSwipeLayout.setEnabled(false);

            mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    LeaseTempFragment.this.requestRandom();
                }
            });

            mRandom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first press hides this button for good, shows the reload controls, turns
                    // on swipe-to-refresh and fetches the first number.
                    mRandom.setVisibility(View.INVISIBLE);
                    mReloadFrame.setVisibility(View.VISIBLE);
                    mSwipeLayout.setEnabled(true);
                    requestRandom();
                }
            });

            mReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestRandom();
                }
            });
        }

        /**
         * Each call makes a new operation and replaces the field, so cancelling the dialog stops
         * only the latest request.
         */
        private void requestRandom() {
            randNumberStoreOperation = new RandNumberStoreOperation();
            showProgressDialog(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (randNumberStoreOperation != null) {
                        randNumberStoreOperation.stop();
                    }
                }
            });
            randNumberStoreOperation.fire();
        }
        
        private final LeaseSubscriber leaseSubscriber = new LeaseSubscriber() {
            @Override
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void handleRandomNumber(final LeaseRandomNumberEvent event) {
                // The swipe spinner is stopped for every reply, whether or not it holds a number.
                mSwipeLayout.setRefreshing(false);
                // With no number store in the reply, an error snackbar is shown, and the number,
                // price and register binding from the previous reply stay as they were.
                if (!event.getReply().hasNumberStore()) {
                    showSnackBar(R.string.lease_random_number_error);
                } else {
                    mPhoneNumber.setText("+" + event.getReply().getNumberStore().getNumber());
                    mPrice.setText(String.valueOf(event.getReply().getNumberStore().getTariff().getPrice()));
                    // The price is formatted with Utils.formatMoney and placed in the price-unit
                    // string.
                    mPrice.setText(getString(R.string.sticker_price_unit, Utils.formatMoney(event.getReply().getNumberStore().getTariff().getPrice())));

                    // The listener is replaced on every reply, so Register always uses the number
                    // now on screen. The register button has no listener until the first
                    // successful reply.
                    mRegister.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            register(event.getReply().getNumberStore().getNumber());
                        }
                    });
                }
            }

            @Override
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void handleRegisterNumber(LeaseRegisterEvent event) {
                if (event.isSuccess()) {
                    showSnackBar(R.string.lease_register_number_success);
                } else {
                    if (StringUtils.isEmpty(event.getStatus())) {
                        showSnackBar(R.string.lease_register_number_error);
                    } else {
                        showSnackBar(event.getStatus());
                    }
                }
            }
        };

        /**
         * An empty number shows the error snackbar and sends nothing. Otherwise the session
         * profile's phone number and the shown number are sent, behind a progress dialog that can
         * be cancelled.
         */
        private void register(String number) {
            if (TextUtils.isEmpty(number)) {
                showSnackBar(R.string.lease_register_number_error);
            } else {
                registerMyNumberOperation = new RegisterMyNumberOperation(SessionManager.getInstance().getProfile().getTel(), number);
                showProgressDialog(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (registerMyNumberOperation != null) {
                            registerMyNumberOperation.stop();
                        }
                    }
                });
                registerMyNumberOperation.fire();
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // The subscriber is attached only while the fragment is started, so replies that
            // arrive after onStop are not shown.
            AppBusManager.instance().register(leaseSubscriber);
        }

        @Override
        public void onStop() {
            AppBusManager.instance().unregister(leaseSubscriber);
            super.onStop();
        }
    }
}
