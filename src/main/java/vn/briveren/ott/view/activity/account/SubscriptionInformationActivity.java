/*
 * Shows the user's current subscription and lets them cancel or change it. The activity only
 * places SubscriptionInfoFragment in the content view. Each time the fragment resumes, it shows
 * progress and fires GetAccountUpdateOperation. The reply's GetAccountUpdateEvent goes to
 * showContent, which fills the texts and puts the button into one of three states. Cancelling goes
 * through a confirm dialog and a SubscriptionOperation of type CANCEL. Its SubscriptionEvent is
 * handled by subscriptionSubscriber, which either composes an SMS or shows a success dialog that
 * closes the activity. Subscribers are registered from onStart to onStop, and onStop also stops
 * held operations.
 */
package vn.briveren.ott.view.activity.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.briveren.ott.operation.account.GetAccountOperation;
import vn.briveren.ott.operation.account.GetAccountUpdateOperation;
import vn.briveren.ott.operation.account.SubscriptionOperation;
import vn.briveren.ott.pubsub.event.GetAccountUpdateEvent;
import vn.briveren.ott.pubsub.event.SubscriptionEvent;
import vn.briveren.ott.pubsub.subscriber.CurrentSubscriptionUpdateSubscriber;
import vn.briveren.ott.pubsub.subscriber.SubscriptionSubscriber;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.dialog.AskConfirmDialog;
import vn.briveren.ott.utils.dialog.NotificationDialog;
import vn.briveren.ott.utils.dialog.OnConfirmDialogAction;
import vn.briveren.ott.utils.dialog.OnNotificationDialogAction;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.BaseFragment;
import vn.jalvaro.core.move.component.AppBusManager;

public class SubscriptionInformationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.subscription_information);
        Fragment fragment = SubscriptionInfoFragment.newInstance();
        // Uses replace on android.R.id.content, so no activity layout is needed; any fragment
        // already in that container is swapped out rather than stacked.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    public static class SubscriptionInfoFragment extends BaseFragment {
        private TextView mContent;
        private TextView mStatus;
        private TextView mCreate;
        private TextView mExpired;
        private Button mUnRegister;
        private View mRowCreate;
        private View mRowExpired;
        private TextView mName;
        private GetAccountOperation getAccountOperation = null;
        /**
         * Keeps the last fired update request so that onStop can stop it.
         */
        private GetAccountUpdateOperation getAccountUpdateOperation = null;

        public static Fragment newInstance() {
            SubscriptionInfoFragment fragment = new SubscriptionInfoFragment();
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.subscription_information, container, false);
            mName = (TextView) view.findViewById(R.id.subscription_name);
            mContent = (TextView) view.findViewById(R.id.subscription_content);
            mStatus = (TextView) view.findViewById(R.id.subscription_status);
            mCreate = (TextView) view.findViewById(R.id.subscription_created);
            mExpired = (TextView) view.findViewById(R.id.subscription_expired);
            mUnRegister = (Button) view.findViewById(R.id.subscription_unregister);
            mRowCreate = view.findViewById(R.id.subscription_row_created);
            mRowExpired = view.findViewById(R.id.subscription_row_expired);
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onStop() {
            // Held operations are stopped before the subscribers are unregistered.
            if (getAccountOperation != null) {
                getAccountOperation.stop();
            }
            if (getAccountUpdateOperation != null) {
                getAccountUpdateOperation.stop();
            }
            AppBusManager.getInstance().unregister(currentSubscriptionSubscriber);
            AppBusManager.getInstance().unregister(subscriptionSubscriber);
            super.onStop();
        }

        @Override
        public void onStart() {
            super.onStart();
            AppBusManager.getInstance().register(currentSubscriptionSubscriber);
            AppBusManager.getInstance().register(subscriptionSubscriber);
        }

        @Override
        public void onResume() {
            super.onResume();
            showProgressDialog();
            // A new request is fired on every resume, so the status refreshes when returning from
            // another screen, such as the subscription list.
            getAccountUpdateOperation = new GetAccountUpdateOperation();
            getAccountUpdateOperation.fire();
        }


        /**
         * Decides the button state. With no subStatus, or a status other than 0, the status reads
         * off and the button is hidden. With status 0 and canRegisterSub true, the button cancels
         * and the date rows are shown. With status 0 and canRegisterSub false, the button opens
         * the subscription list and the date rows are hidden.
         */
        private void showContent(final CommAccount.GetAccountUpdate.Reply reply) {
            mName.setText(reply.getCurrentService().getSubName());
            mContent.setText(reply.getCurrentService().getAccountDescription());
            int status;
            if (reply.hasSubStatus()) {
                status = reply.getSubStatus();
                if (status == 0) {
                    mStatus.setText(getString(R.string.subscription_status_on));
                    if (reply.getCurrentService().getCanRegisterSub()) {
                        mUnRegister.setText(getString(R.string.str_sub_info_cancel_subscription));
                        mUnRegister.setVisibility(View.VISIBLE);
                        // Both date rows are made visible here, then each is hidden again below if
                        // its date is absent from the reply.
                        mRowCreate.setVisibility(View.VISIBLE);
                        mRowExpired.setVisibility(View.VISIBLE);
                        mUnRegister.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // Cancelling needs a subscription id. Without one, the error is
                                // only logged and shown in a snackbar, and no request is sent.
                                if (reply.hasCurrentService() && reply.getCurrentService().hasSubId()) {

                                    AskConfirmDialog dialog = AskConfirmDialog.init(
                                            getString(R.string.subscription_unregister_confirm, reply.getCurrentService().getSubName()),
                                            new OnConfirmDialogAction() {
                                                @Override
                                                public void onAccept() {
                                                    // The operation is created before the progress
                                                    // dialog so the dialog's cancel listener can stop
                                                    // this same request. It is final so the anonymous
                                                    // listener can capture it.
                                                    final SubscriptionOperation subscriptionOperation =
                                                            new SubscriptionOperation(SubscriptionOperation.Type.CANCEL, reply.getCurrentService().getSubId());
                                                    showProgressDialog(new DialogInterface.OnCancelListener() {
                                                        @Override
                                                        public void onCancel(DialogInterface dialogInterface) {
                                                            if (subscriptionOperation != null) {
                                                                subscriptionOperation.stop();
                                                            }
                                                        }
                                                    });
                                                    subscriptionOperation.fire();
                                                }

                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                                    dialog.show(getFragmentManager(), "ConfirmRegisterSub");
                                } else {
                                    AppLog.tagApp().detailError("Lỗi Sub ko có");
                                    showSnackBar(R.string.subscription_error_server);
                                }
                            }
                        });
                        // Each date row appears only when the reply carries that date, formatted
                        // by Utils.getDateSubscription.
                        if (reply.hasSubStartDate()) {
                            mRowCreate.setVisibility(View.VISIBLE);
                            mCreate.setText(Utils.getDateSubscription(reply.getSubStartDate()));
                        } else {
                            mRowCreate.setVisibility(View.GONE);
                        }
                        if (reply.hasSubEndDate()) {
                            mRowExpired.setVisibility(View.VISIBLE);
                            mExpired.setText(Utils.getDateSubscription(reply.getSubEndDate()));
                        } else {
                            mRowExpired.setVisibility(View.GONE);
                        }
                    } else {
                        mUnRegister.setText(getString(R.string.str_sub_info_change_subscription));
                        mUnRegister.setVisibility(View.VISIBLE);
                        mUnRegister.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // The id is passed as a string. The last argument is always false
                                // here, because this branch runs only when canRegisterSub is
                                // false.
                                ViewManager.getInstance().showSubscriptionListPage(SubscriptionListActivity.class, String.valueOf(reply.getCurrentService().getSubId()), reply.getCurrentService().getServiceName(), reply.getCurrentService().getCanRegisterSub());
                            }
                        });
                        mRowCreate.setVisibility(View.GONE);
                        mRowExpired.setVisibility(View.GONE);
                    }

                } else {
                    // A status other than 0 shows off and hides the button.
                    mUnRegister.setVisibility(View.GONE);
                    mStatus.setText(getString(R.string.subscription_status_off));
                }
            } else {
                // A reply with no subStatus is treated the same as an inactive one.
                mUnRegister.setVisibility(View.GONE);
                mStatus.setText(getString(R.string.subscription_status_off));
            }
        }

        /**
         * Every account update, including the one fired in onResume, redraws the whole screen
         * through showContent.
         */
        private final CurrentSubscriptionUpdateSubscriber currentSubscriptionSubscriber = new CurrentSubscriptionUpdateSubscriber() {
            @Subscribe(threadMode = ThreadMode.MAIN)
            @Override
            public void onCurrentSubscription(GetAccountUpdateEvent event) {
                showContent(event.getReply());
            }
        };

        private final SubscriptionSubscriber subscriptionSubscriber =
                new SubscriptionSubscriber() {
                    @Override
                    @Subscribe(threadMode = ThreadMode.MAIN)
                    public void handleSubsciption(SubscriptionEvent event) {
                        // A Vinaphone event only opens a message to the given number with the
                        // given syntax, and the screen stays open. Otherwise, a REGIS event shows
                        // the register-success text and any other type shows the
                        // unregister-success text. Both dialogs finish the host activity when
                        // accepted.
                        if (event.isVinaphone()) {
                            Utils.composeMessage(getContext(), event.getReceiverNumber(), event.getSyntax());
                        } else if (event.getType() == SubscriptionOperation.Type.REGIS) {
                            NotificationDialog.init(
                                    getString(R.string.subscription_register_success),
                                    new OnNotificationDialogAction() {
                                        @Override
                                        public void onAccept() {
                                            getActivity().finish();
                                        }
                                    }
                            ).show(getFragmentManager(), getString(R.string.subscription));
                        } else {
                            NotificationDialog.init(
                                    getString(R.string.subscription_unregister_success),
                                    new OnNotificationDialogAction() {
                                        @Override
                                        public void onAccept() {
                                            getActivity().finish();
                                        }
                                    }
                            ).show(getFragmentManager(), getString(R.string.subscription));
                        }
                    }
                };
    }
}
