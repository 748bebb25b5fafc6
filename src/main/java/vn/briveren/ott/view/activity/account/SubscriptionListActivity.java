/*
 * Lists subscriptions the user can act on and drives registering or cancelling one through
 * confirmation dialogs. The activity hosts a fragment and hands it the current subscription's id,
 * name and can-register flag from the intent extras. On every resume the fragment fires a list
 * request. The reply comes back as a bus event, is filtered into the SubscriptionList the adapter
 * reads, and the adapter redraws. A register or cancel tap in a row calls back into the fragment,
 * which asks for confirmation and fires an operation. The result event shows a success dialog that
 * closes the activity, and the bus subscribers are only registered between onStart and onStop.
 */
package vn.briveren.ott.view.activity.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.R;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.briveren.ott.model.account.Subscription;
import vn.briveren.ott.model.account.SubscriptionList;
import vn.briveren.ott.operation.account.ListSubscriptionOperation;
import vn.briveren.ott.operation.account.SubscriptionOperation;
import vn.briveren.ott.pubsub.event.SubscriptionEvent;
import vn.briveren.ott.pubsub.event.SubscriptionListEvent;
import vn.briveren.ott.pubsub.subscriber.SubscriptionListSubscriber;
import vn.briveren.ott.pubsub.subscriber.SubscriptionSubscriber;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.dialog.AskConfirmDialog;
import vn.briveren.ott.utils.dialog.NotificationDialog;
import vn.briveren.ott.utils.dialog.OnConfirmDialogAction;
import vn.briveren.ott.utils.dialog.OnNotificationDialogAction;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.BaseFragment;
import vn.briveren.ott.view.adapter.SubscriptionAdapter;
import vn.jalvaro.core.move.component.AppBusManager;

public class SubscriptionListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.subscription_register);
        // commit() schedules the transaction instead of running it at once, so the setters below
        // still reach this instance before its views are built.
        SubscriptionListFragment fragment = new SubscriptionListFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        Bundle data = getIntent().getExtras();
        // With no extras none of the setters run, and the fragment keeps null id and name and a
        // false flag. A Bundle without a key also gives null for getString and false for
        // getBoolean.
        if (data != null) {
            fragment.setSubID(data.getString("id"));
        }
        if (data != null) {
            fragment.setSubCurrentName(data.getString("name"));
        }
        if (data != null) {
            fragment.setCurrentSubCanRegister(data.getBoolean("can_register"));
        }
    }

    public static class SubscriptionListFragment extends BaseFragment implements SubscriptionAdapter.OnClickRegisterListener {

        private ExpandableListView mListView;

        private SubscriptionAdapter mAdapter;

        /**
         * The adapter is built over this same instance. showContent clears and refills it in
         * place, so the adapter's reference stays valid.
         */
        private SubscriptionList subscriptionList = new SubscriptionList();

        /**
         * A new operation is made on each resume and kept here so onStop can stop the request
         * still in flight.
         */
        private ListSubscriptionOperation subscriptionListOperation = null;

        private String subRegisterName;

        private String subID;

        private String subCurrentName;

        /**
         * Picks which confirmation the register button leads to in onClickRegister: the register
         * confirm when false, the switch-subscription confirm when true.
         */
        private boolean isCurrentSubCanRegister;

        /**
         * The fragment returned here gets none of the id, name or flag that the activity sets.
         */
        public static Fragment newInstance() {
            return new SubscriptionListFragment();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.subscription_list, container, false);
            mListView = (ExpandableListView) view.findViewById(R.id.subscription_list);
            mAdapter = new SubscriptionAdapter(getContext(), subscriptionList);
            mAdapter.setOnClickRegisterListener(this);
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The adapter is attached here, not in onCreateView, and relies on onCreateView having
            // set both mListView and mAdapter.
            mListView.setAdapter(mAdapter);
            // Only one group stays open at a time. previousGroup starts at -1, so the first
            // expansion collapses nothing. Expanding group 2 and then group 5 collapses 2 and
            // leaves previousGroup at 5. Re-expanding the same group collapses nothing.
            mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                int previousGroup = -1;

                @Override
                public void onGroupExpand(int groupPosition) {
                    if (previousGroup != -1 && groupPosition != previousGroup)
                        mListView.collapseGroup(previousGroup);
                    previousGroup = groupPosition;
                }
            });
        }

        @Override
        public void onStart() {
            super.onStart();
            // Pairs with the unregister calls in onStop, so list and result events are only
            // handled while the fragment is started.
            AppBusManager.getInstance().register(subscriptionListSubscriber);
            AppBusManager.getInstance().register(subscriptionSubscriber);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Refetching on each resume refreshes the rows after the user returns from another
            // screen, such as SubscriptionInformationActivity.
            subscriptionListOperation = new ListSubscriptionOperation();
            subscriptionListOperation.fire();
        }

        @Override
        public void onStop() {
            // The field stays null until the first onResume, hence the check.
            if (subscriptionListOperation != null) {
                subscriptionListOperation.stop();
            }
            AppBusManager.getInstance().unregister(subscriptionListSubscriber);
            AppBusManager.getInstance().unregister(subscriptionSubscriber);
            super.onStop();
        }

        /**
         * Keeps only replies whose active flag is false and whose sub flag is true. Given three
         * replies with (active, sub) of (false, true), (true, true) and (false, false), one row is
         * shown. The list is cleared first, so each reply replaces the previous rows, and the
         * adapter redraws once after all inserts.
         */
        private void showContent(List<CommAccount.ListSubscription.Subscription> subscriptionReplyList) {
            subscriptionList.clearData();
            for (CommAccount.ListSubscription.Subscription subscriptionReply : subscriptionReplyList) {
                if (!subscriptionReply.getActive() && subscriptionReply.getSub()) {
                    subscriptionList.insertOrUpdateWithoutEvent(new Subscription(subscriptionReply));
                }
            }
            mAdapter.notifyDataSetChanged();
        }

        private final SubscriptionListSubscriber subscriptionListSubscriber = new SubscriptionListSubscriber() {

            @Subscribe(threadMode = ThreadMode.MAIN)
            @Override
            public void onSubscriptionList(SubscriptionListEvent event) {
                // A null or empty reply shows a system error and leaves the rows from the last
                // good reply on screen.
                if (event.getSubscriptionList() != null && event.getSubscriptionList().size() > 0)
                    showContent(event.getSubscriptionList());
                else
                    showSnackBar(R.string.system_error);
            }
        };


        private final SubscriptionSubscriber subscriptionSubscriber = new SubscriptionSubscriber() {

            @Subscribe(threadMode = ThreadMode.MAIN)
            @Override
            public void handleSubsciption(SubscriptionEvent event) {
                // The first branch composes a message to the event's receiver number with its
                // syntax and leaves the activity open. Otherwise REGIS shows the register success
                // text and any other type shows the unregister text, and accepting either closes
                // the activity.
                if (event.isVinaphone()) {
                    Utils.composeMessage(getContext(), event.getReceiverNumber(), event.getSyntax());
                } else if (event.getType() == SubscriptionOperation.Type.REGIS) {
                    NotificationDialog.init(getString(R.string.subscription_register_success), new OnNotificationDialogAction() {
                        @Override
                        public void onAccept() {
                            getActivity().finish();
                        }
                    }).show(getFragmentManager(), getString(R.string.subscription));
                } else {
                    NotificationDialog.init(getString(R.string.subscription_unregister_success), new OnNotificationDialogAction() {
                        @Override
                        public void onAccept() {
                            getActivity().finish();
                        }
                    }).show(getFragmentManager(), getString(R.string.subscription));
                }
            }
        };

        @Override
        public void onClickRegister(final SubscriptionOperation.Type type, final int subId, String subRegisterName,  boolean isSubscribed) {
            // Stored on every tap, while the dialog text below formats the parameter itself.
            this.subRegisterName = subRegisterName;
            // For REGIS with the flag false, accepting fires a REGIS operation for the tapped
            // row's subId. With the flag true, the dialog names the tapped and current
            // subscriptions and accepting only opens SubscriptionInformationActivity. Any type
            // other than REGIS or CANCEL does nothing.
            if (type == SubscriptionOperation.Type.REGIS) {
                if (!isCurrentSubCanRegister()) {
                    AskConfirmDialog.init(getString(R.string.subscription_register_confirm), new OnConfirmDialogAction() {
                        @Override
                        public void onAccept() {
                            final SubscriptionOperation subscriptionOperation = new SubscriptionOperation(SubscriptionOperation.Type.REGIS, subId);
                            // Cancelling the progress dialog stops the operation. The dialog is
                            // shown before fire() so that cancel is wired before the request goes
                            // out.
                            showProgressDialog(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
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
                    }).show(getFragmentManager(), "ConfirmRegisterSub");
                } else {
                    AskConfirmDialog.init(String.format(getString(R.string.str_cancel_sub_confirm), subRegisterName, subCurrentName), new OnConfirmDialogAction() {
                        @Override
                        public void onAccept() {
                            ViewManager.getInstance().showPage(SubscriptionInformationActivity.class);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show(getFragmentManager(), "ConfirmCancelSub");
                }
            } else if (type == SubscriptionOperation.Type.CANCEL) {
                // The unregister text is formatted with the current subscription's name from the
                // extras, not the tapped row's name.
                AskConfirmDialog.init(getString(R.string.subscription_unregister_confirm, subCurrentName), new OnConfirmDialogAction() {
                    @Override
                    public void onAccept() {
                        // Cancel targets the id passed in the "id" extra, not the tapped subId. It
                        // needs a decimal integer string there, or Integer.parseInt throws
                        // NumberFormatException.
                        final SubscriptionOperation subscriptionOperation = new SubscriptionOperation(SubscriptionOperation.Type.CANCEL, Integer.parseInt(subID));
                        showProgressDialog(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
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
                }).show(getFragmentManager(), "ConfirmRegisterSub");
            }

        }

        public void setSubID(String subID) {
            this.subID = subID;
        }

        public void setSubCurrentName(String subCurrentName) {
            this.subCurrentName = subCurrentName;
        }

        /**
         * Read in onClickRegister to pick the register path. The activity sets it from the
         * "can_register" extra.
         */
        public boolean isCurrentSubCanRegister() {
            return isCurrentSubCanRegister;
        }

        public void setCurrentSubCanRegister(boolean currentSubCanRegister) {
            isCurrentSubCanRegister = currentSubCanRegister;
        }
    }

}
