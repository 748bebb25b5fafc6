/*
 * Shows the call history as a swipeable list and starts chat, calls or deletion from each row.
 * Call data reaches the screen only through bus events, which the two subscribers receive from
 * onStart to onStop. Each event merges its calls into the shared callList, refreshes the adapter
 * and toggles the empty view. A swipe menu is built per row view type, and its choice either acts
 * at once or first asks for runtime permissions. When it asks, the row position and the call path
 * are stored in fields so onRequestPermissionsResult can resume.
 */
package vn.briveren.ott.view.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.CallManager;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.model.Call;
import vn.briveren.ott.model.CallList;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.lease.TempPhone;
import vn.briveren.ott.operation.call.LoadCallListOperation;
import vn.briveren.ott.pubsub.event.GetContactEvent;
import vn.briveren.ott.pubsub.event.ReceiveCallListViewEvent;
import vn.briveren.ott.pubsub.event.ShowCallListViewEvent;
import vn.briveren.ott.pubsub.event.UpdateCallListViewEvent;
import vn.briveren.ott.pubsub.subscriber.GetContactSubscriber;
import vn.briveren.ott.pubsub.subscriber.UpdateCallViewSubscriber;
import vn.briveren.ott.sip.ui.DialPadActivity;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.dialog.AskConfirmDialog;
import vn.briveren.ott.utils.dialog.CallSelectedDialog;
import vn.briveren.ott.utils.dialog.OnConfirmDialogAction;
import vn.briveren.ott.utils.dialog.TempPhoneSelectDialog;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.utils.widget.swipemenu.SwipeMenu;
import vn.briveren.ott.utils.widget.swipemenu.SwipeMenuCreator;
import vn.briveren.ott.utils.widget.swipemenu.SwipeMenuItem;
import vn.briveren.ott.utils.widget.swipemenu.SwipeMenuListView;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.activity.CallDetailActivity;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.WalaBaseAdapter;
import vn.jalvaro.core.move.model.event.SnackBarEvent;
import vn.jalvaro.core.move.utilities.DrawableUtils;
import vn.jalvaro.core.move.utilities.StringUtils;

/**
 * Extends HomeFragment, which calls getScrollableView and onFABClick; both are overridden below.
 */
public class CallListFragment extends HomeFragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeMenuListView mListView = null;
    private CallAdapter mAdapter = null;
    /**
     * Backing model handed to CallAdapter in onActivityCreated, so every merge here shows up after
     * mAdapter.refresh().
     */
    private CallList callList = new CallList();
    private FrameLayout callListEmpty = null;
    /**
     * Set from the last UpdateCallListViewEvent; no code in this class reads it.
     */
    private boolean noMore = false;
    private boolean loadMore = false;
    /**
     * Holds the dialog returned by CallManager.outGoingCall so onResume and onPause can dismiss
     * it.
     */
    private CallSelectedDialog callSelectedDialog = null;
    private RadioGroup mFilter = null;

    /**
     * Row view type values returned by CallAdapter.getItemViewType and switched on by the swipe
     * menu creator and click handler; rows of type 2 get no menu items.
     */
    private static final int CALL_FREE_FLAG = 0; // call free
    private static final int CALL_OUT_FLAG = 1;  // call out
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final int REQUEST_CALL_PERMISSION = 26;



    /**
     * Adapter position of the last swiped row, kept so the call can be fetched again once
     * permissions are granted.
     */
    private int posCall;
    /**
     * Path to resume after a permission grant: CALL_FREE_FLAG leads to callFree, CALL_OUT_FLAG to
     * callOut.
     */
    private int callType= 0;

    public CallListFragment() {
    }

    public static CallListFragment newInstance() {
        CallListFragment fragment = new CallListFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.call_list, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipe_refresh_layout);

        mListView = (SwipeMenuListView) rootView.findViewById(R.id.call_list);
        callListEmpty = (FrameLayout) rootView.findViewById(R.id.callListEmpty);
        mFilter = (RadioGroup) rootView.findViewById(R.id.show_call);
        // Must run after mListView is found, because the creator and menu click listener are set
        // on it.
        createSwipListview();
        return rootView;
    }
    @Override
    public View getScrollableView() {
        return mListView;
    }
    /**
     * Sets the per-row menu factory and the handler that maps a tapped menu index to an action.
     */
    private void createSwipListview() {

        SwipeMenuCreator creator = new SwipeMenuCreator() {


            @Override
            public void create(SwipeMenu menu) {
                // The menu is chosen by the row's view type, so one row shows three or four
                // buttons and another shows none (default branch).
                switch (menu.getViewType()){
                    case CALL_FREE_FLAG:
                        menuWithNonVT(menu);
                        break;
                    case CALL_OUT_FLAG:
                        menuWitchVT(menu);
                        break;

                    default:
                        break;
                }

            }

            // Builds four 75 dp items for CALL_OUT_FLAG rows: index 0 message, 1 free-call icon
            // and title, 2 call-out icon and title, 3 delete. The click handler relies on this
            // order.
            private void menuWitchVT(SwipeMenu menu) {
                SwipeMenuItem editItem = new SwipeMenuItem(
                        getContext());
                // set item background
                editItem.setBackground(R.color.bg_swip_call_free);
                // set item width
                editItem.setWidth(dp2px(75));
                // set item icon and title
                editItem.setIcon(R.drawable.ic_swip_chat);
                editItem.setTitle(getString(R.string.swip_message));

                editItem.setTitleColor(Color.WHITE);
                editItem.setTitleSize(11);
                // add to menu
                menu.addMenuItem(editItem);

                // Index 1: red background colour bg_swip_call_out but free-call icon and
                // swip_call_free title; chosen as CALL_FREE_FLAG below.
                SwipeMenuItem callOutItem = new SwipeMenuItem(
                        getContext());

                callOutItem.setBackground(R.color.bg_swip_call_out);
                // set item width
                callOutItem.setWidth(dp2px(75));
                // set a icon
                callOutItem.setIcon(R.drawable.ic_swip_call_free);
                // set item title
                callOutItem.setTitle(getString(R.string.swip_call_free));

                callOutItem.setTitleColor(Color.WHITE);
                callOutItem.setTitleSize(11);
                // add to menu
                menu.addMenuItem(callOutItem);

                // Index 2: call-out icon and swip_call_out title; chosen as CALL_OUT_FLAG below.
                SwipeMenuItem callFreeItem = new SwipeMenuItem(
                        getContext());
                callFreeItem.setBackground(R.color.bg_swip_home);
                // set item width
                callFreeItem.setWidth(dp2px(75));
                // set item title
                callFreeItem.setTitle(getString(R.string.swip_call_out));
                callFreeItem.setIcon(R.drawable.ic_swip_call_out);
                // set item title fontsize
                callFreeItem.setTitleSize(11);
                // set item title font color
                callFreeItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(callFreeItem);

                // Index 3, handled by deleteCall.
                SwipeMenuItem delete = new SwipeMenuItem(
                        getContext());
                delete.setBackground(R.color.bg_swip_delete);
                // set item width
                delete.setWidth(dp2px(75));
                // set a icon
                delete.setIcon(R.drawable.ic_swip_delete);
                delete.setTitle(getString(R.string.swip_delete));
                delete.setTitleColor(Color.WHITE);
                delete.setTitleSize(11);
                // add to menu
                menu.addMenuItem(delete);

            }

            // Builds three items for CALL_FREE_FLAG rows: index 0 message, 1 call-out, 2 delete,
            // matching the CALL_FREE_FLAG switch below.
            private void menuWithNonVT(SwipeMenu menu) {

                SwipeMenuItem editItem = new SwipeMenuItem(
                        getContext());
                // set item background
                editItem.setBackground(R.color.bg_swip_call_out);
                // set item width
                editItem.setWidth(dp2px(75));
                // set item icon and title
                editItem.setIcon(R.drawable.ic_swip_chat);
                editItem.setTitle(getString(R.string.swip_message));

                editItem.setTitleColor(Color.WHITE);
                editItem.setTitleSize(11);
                // add to menu
                menu.addMenuItem(editItem);

                SwipeMenuItem callFreeItem = new SwipeMenuItem(
                        getContext());
                callFreeItem.setBackground(R.color.bg_swip_home);
                // set item width
                callFreeItem.setWidth(dp2px(75));
                // set item title
                callFreeItem.setTitle(getString(R.string.swip_call_out));
                callFreeItem.setIcon(R.drawable.ic_swip_call_out);
                // set item title fontsize
                callFreeItem.setTitleSize(11);
                // set item title font color
                callFreeItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(callFreeItem);

                SwipeMenuItem delete = new SwipeMenuItem(
                        getContext());
                delete.setBackground(R.color.bg_swip_delete);
                // set item width
                delete.setWidth(dp2px(75));
                // set a icon
                delete.setIcon(R.drawable.ic_swip_delete);
                delete.setTitle(getString(R.string.swip_delete));
                delete.setTitleColor(Color.WHITE);
                delete.setTitleSize(11);
                // add to menu
                menu.addMenuItem(delete);
            }
        };
        // The creator runs per view type, so the adapter's getViewTypeCount must cover every value
        // getItemViewType returns.
        mListView.setMenuCreator(creator);

        // Index meaning depends on the row type: the same index 2 deletes on a CALL_FREE_FLAG row
        // but places a call on a CALL_OUT_FLAG row.
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {


                // Read from the adapter, so under the missed-call filter the position refers to
                // the filtered list.
                Call call = (Call) mAdapter.getItem(position);
                // Saved before any permission request so the callback can fetch the same row.
                posCall = position;
                if (menu.getViewType() == CALL_FREE_FLAG)
                    switch (index) {
                        case 0:
                            ChatManager.showChat((BaseActivity) getActivity(), call);
                            break;
                        case 2:
                            deleteCall(position);
                            break;
                        case 1:
                            // Runtime permissions exist only from Android M; below that the call
                            // starts at once.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (checkIfAlreadyhavePermission()) {
                                    callOutType0(call);
                                } else {
                                    // Stores CALL_OUT_FLAG even though this row type is
                                    // CALL_FREE_FLAG, so after a grant onRequestPermissionsResult
                                    // goes through callOut.
                                    callType = CALL_OUT_FLAG;
                                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CALL_PERMISSION);
                                }
                            } else {
                                callOutType0(call);
                            }
                            break;

                    }
                else if(menu.getViewType() == CALL_OUT_FLAG){

                    // Indices follow menuWitchVT: 1 maps to free call, 2 to call out, 3 to delete.
                    switch (index) {
                        case 0:
                            ChatManager.showChat((BaseActivity) getActivity(), call);
                            break;
                        case 2:
                            requesCallPermission(CALL_OUT_FLAG,call);
                            break;
                        case 1:
                            requesCallPermission(CALL_FREE_FLAG,call);
                            break;
                        case 3:
                            deleteCall(position);
                            break;
                    }
                }else {
                    // Rows of view type 2 have no items, so this branch only logs.
                    AppLog.tagApp().detailError("NON OPTION");
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
        // Closing a swiped row uses a bounce animation.
        mListView.setCloseInterpolator(new BounceInterpolator());
    }

    /**
     * Calls the other party: the callee when the call was from me, else the caller, and passes
     * both the bare number and a "+"-prefixed copy. Example: caller tel 84901234567 gives
     * "84901234567" and "+84901234567".
     */
    private void callOutType0(Call call) {
        if (ViewManager.getInstance() == null) return;
        String callerTel = call.isCallFromMe() ? call.getCalleeTel() : call.getCallerTel();
        int type = call.isCallFromMe() ? call.getCalleeType() : call.getCallerType();
        // With at least one temp phone stored in ChatManager, the user first picks a line;
        // otherwise the default call-out starts directly.
        if (ChatManager.getInstance().getTempPhoneHashMap().size() > 0){
            TempPhoneSelectDialog.init("", false, new TempPhoneSelectDialog.OnSelectDialogAction() {
                @Override
                public void onSelectZoota() {
                    // Default line: same callOut overload as when no temp phones exist.
                    CallManager.getInstance().callOut(callerTel, "+" + callerTel, getFragmentManager());
                }

                @Override
                public void onSelectTemp(TempPhone tempPhone) {
                    // Temp line: the extra argument is the chosen temp phone's number.
                    CallManager.getInstance().callOut(callerTel, "+" + callerTel, tempPhone.getNumber(), getFragmentManager());
                }

                @Override
                public void onCancel() {

                }
            }).show(getFragmentManager(), "temp phone selector");

        }else{
            CallManager.getInstance().callOut(callerTel, "+" + callerTel, getFragmentManager());
        }
    }

    /**
     * Stores the path in the field first, because when permission must be asked the call is
     * started later from onRequestPermissionsResult.
     */
    private void requesCallPermission(int callType,Call call) {
        this.callType = callType;
        AppLog.tagApp().detailError("requesCallPermission: "+callType);
        // On M and above, calls only when all three permissions are held; otherwise requests them
        // and stops here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkIfAlreadyhavePermission()) {
                if(callType == CALL_FREE_FLAG){
                    callFree(call);
                }else if(callType == CALL_OUT_FLAG){
                    callOut(call);
                }

            } else {
                AppLog.tagApp().detailError("requesCallPermission: "+callType+"----> request");
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CALL_PERMISSION);
            }
        } else {
            AppLog.tagApp().detailError("requesCallPermission: "+callType+"----> call");
            if(callType == CALL_FREE_FLAG){
                callFree(call);
            }else if(callType == CALL_OUT_FLAG){
                callOut(call);
            }
        }
    }

    /**
     * True only when RECORD_AUDIO, WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE are all
     * granted; one missing permission makes it false.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO);
        int writeEx = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readEx = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);

        return (result == PackageManager.PERMISSION_GRANTED
                && writeEx == PackageManager.PERMISSION_GRANTED
                && readEx == PackageManager.PERMISSION_GRANTED);
    }

    // dp to pixel
    private int dp2px(int dp) {
        // Multiplies by the display density and truncates: 75 dp at density 2.0 gives 150 px, at
        // 1.5 gives 112 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Asks for confirmation for the row at position; returns early when the adapter has no item
     * there.
     */
    private void deleteCall(int position) {

        final Call call = (Call) mAdapter.getItem(position);
        if (call == null) return;
        // The dialog is shown with R.string.delete as its fragment tag; both callbacks have empty
        // bodies.
        AskConfirmDialog.init(getString(R.string.call_delete_confirm), new OnConfirmDialogAction() {
            @Override
            public void onAccept() {
            }

            @Override
            public void onCancel() {
                //do nothing
            }
        }).show(getFragmentManager(), getString(R.string.delete));
    }

    /**
     * Runs on the main thread, so the handler may touch views; it receives events only while
     * registered between onStart and onStop.
     */
    private GetContactSubscriber getContactSubscriber = new GetContactSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onGetContact(GetContactEvent evt) {
            handleGetContact(evt);
        }
    };

    /**
     * One subscriber covers the three list events: full replace, single new call, and batch
     * update; all are delivered on the main thread.
     */
    private UpdateCallViewSubscriber updateCallViewSubscriber = new UpdateCallViewSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onShowCallListView(ShowCallListViewEvent evt) {
            handleShowCallListView(evt);
        }

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onReceiveCallListView(ReceiveCallListViewEvent evt) {
            handleReceiveCallListView(evt);
        }

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onUpdateCallListView(UpdateCallListViewEvent evt) {
            handleUpdateCallListView(evt);
        }
    };

    /**
     * Builds the adapter here, after onCreateView, over the same callList instance that the event
     * handlers mutate.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new CallAdapter(getActivity(), callList, getFragmentManager());
        mListView.setAdapter(mAdapter);
        // Turns off nested scrolling so the list does not pass its scroll to a nested-scrolling
        // parent.
        ViewCompat.setNestedScrollingEnabled(mListView, false);
        swipeRefreshLayout.setRefreshing(false);
        // Filters by passing the localized label as the constraint; CallListFilter compares it
        // against the same string resources, so the two must use the same keys.
        mFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.call_list_all:
                        // Constraint equal to R.string.all restores the full list.
                        mAdapter.getFilter().filter(getString(R.string.all));
                        break;
                    case R.id.call_list_miss:
                        mAdapter.getFilter().filter(getString(R.string.voip_call_missed));
                        break;
                }
            }
        });
        // Pull to refresh only hides the spinner; data reloads on onResume and arrives by events.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
        // Opens the detail screen for the tapped row, keyed by the call's merge id.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                Call item = (Call) mAdapter.getItem(position);
                ViewManager.getInstance().showPage(CallDetailActivity.class, item.getMergeId());
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    @Override
    public void onFABClick() {
        // Floating action button opens the dial pad.
        ViewManager.getInstance().showPage(DialPadActivity.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop so events reach the fragment only while
        // it is visible; events posted while stopped are not received here.
        AppBusManager.instance().register(updateCallViewSubscriber);
        AppBusManager.instance().register(getContactSubscriber);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any call dialog from handleGetContact when returning to the screen.
        if (callSelectedDialog != null) callSelectedDialog.dismiss();
        showHideEmpty();
        loadData();
    }

    @Override
    public void onPause() {
        if (callSelectedDialog != null) callSelectedDialog.dismiss();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Mirrors onStart; unregistering both subscribers stops delivery into views that may be
        // gone.
        AppBusManager.instance().unregister(updateCallViewSubscriber);
        AppBusManager.instance().unregister(getContactSubscriber);
        super.onStop();
    }

    /**
     * Empties the list and adapter, then fires LoadCallListOperation; the result returns as a
     * ShowCallListViewEvent or UpdateCallListViewEvent handled below.
     */
    private void loadData() {
        callList.clearData();
        mAdapter.refresh();
        new LoadCallListOperation().fire();
    }

    /**
     * Shows the empty placeholder when callList has no entries and the list otherwise; every
     * handler that changes callList calls it after refresh.
     */
    private void showHideEmpty() {
        if (callList.mapSize() < 1) {
            callListEmpty.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            callListEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * A null event or null contact only posts a system error snack bar.
     */
    private void handleGetContact(GetContactEvent event) {
        if (event != null && event.getContact() != null) {
            final Contact contact = event.getContact();
            // The last argument is true only for VCONTACT or VT_USER contacts; the dialog is kept
            // so lifecycle methods can dismiss it.
            callSelectedDialog = CallManager.getInstance().outGoingCall(contact.getTel(), "+" + contact.getTel(), getFragmentManager(), contact.getType() == Contact.Type.VCONTACT || contact.getType() == Contact.Type.VT_USER);
        } else {
            AppBusManager.instance().post(new SnackBarEvent(R.string.system_error));
        }
    }

    /**
     * Stops the spinner first so it ends even on the early return.
     */
    private void handleUpdateCallListView(UpdateCallListViewEvent event) {
        swipeRefreshLayout.setRefreshing(false);
        // An empty list takes the full data as-is through justShow, with no grouping, and returns
        // before loadMore and noMore are set.
        if (callList.mapSize() < 1) {
            justShow(event.getMap());
            return;
        }
        // Sorts the incoming map in a scratch CallList so entries can be read by index in time
        // order.
        CallList temp = new CallList();
        temp.insertOrUpdateWithSortViaTime(event.getMap());
        // New calls are walked from temp's last index to its first and compared with the head
        // entry; older calls are walked forward and compared with the tail.
        if (event.getAddNew()) {
            for (int i = temp.get().size() - 1; i >= 0; i--) {
                insertOrUpdateNewestCallToList(temp.get(i));
            }
        } else {
            for (int i = 0; i < temp.get().size(); i++) {
                insertOrUpdateOlderCallToList(temp.get(i));
            }
        }
        // Marks the load finished and records whether the source reported more data.
        loadMore = false;
        noMore = event.isNoMore();
        mAdapter.refresh();
        showHideEmpty();
    }

    // calls to the same number within ten minutes are grouped into one entry
    private void insertOrUpdateNewestCallToList(Call call) {
        // Compares with the entry at index 0. The gap must be strictly between 0 and 600000: at
        // equal start times the call is inserted, not merged.
        Call lastCall = callList.get(0);
        // Example: head at 1,000,000 and new call at 1,300,000 to the same number gives a gap of
        // 300,000, so the head's count goes up by one and it takes the new start time and end
        // type; a gap of 700,000 inserts a separate entry.
        if (lastCall != null && call != null && call.getStartTime() - lastCall.getStartTime() > 0 && call.getStartTime() - lastCall.getStartTime() < 600000L) {
            String edNumber = call.isCallFromMe() ? call.getCalleeTel() : call.getCallerTel();
            String stNumber = lastCall.isCallFromMe() ? lastCall.getCalleeTel() : lastCall.getCallerTel();
            // The peer number is the callee for calls from me and the caller otherwise, so an
            // outgoing and an incoming call with the same person can merge.
            if (edNumber.equals(stNumber)) {
                lastCall.setNumberOfCall(lastCall.getNumberOfCall() + 1);
                lastCall.setCallEndTypeLocal(call.getCallEndTypeLocal());
                // Moving the start time forward keeps the merged entry matched against later calls
                // in the same window.
                lastCall.setStartTime(call.getStartTime());
            } else {
                callList.insertOrUpdateWithSortViaTime(call);
            }
        } else {
            callList.insertOrUpdateWithSortViaTime(call);
        }
    }

    private void insertOrUpdateOlderCallToList(Call call) {
        // Compares with the tail entry at index mapSize() - 1, where older calls are appended.
        Call lastCall = callList.get(callList.mapSize() - 1);
        // The gap is reversed here: the existing tail must be later than the incoming call by
        // under 600000.
        if (lastCall != null && call != null && lastCall.getStartTime() - call.getStartTime() > 0 && lastCall.getStartTime() - call.getStartTime() < 600000L) {
            String edNumber = call.isCallFromMe() ? call.getCalleeTel() : call.getCallerTel();
            String stNumber = lastCall.isCallFromMe() ? lastCall.getCalleeTel() : lastCall.getCallerTel();
            if (edNumber.equals(stNumber)) {
                // Only the count grows; the tail keeps its own start time and end type because the
                // incoming call is older.
                lastCall.setNumberOfCall(lastCall.getNumberOfCall() + 1);
            } else {
                callList.insertOrUpdateWithSortViaTime(call);
            }
        } else {
            callList.insertOrUpdateWithSortViaTime(call);
        }
    }

    /**
     * A single call is inserted directly into an empty list; otherwise it may merge into the head
     * entry.
     */
    private void handleReceiveCallListView(ReceiveCallListViewEvent event) {
        if (callList.mapSize() < 1)
            callList.insertOrUpdateWithSortViaTime(event.getCall());
        else
            insertOrUpdateNewestCallToList(event.getCall());
        mAdapter.refresh();
        showHideEmpty();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Replaces the list with the event's map and stops the spinner.
     */
    private void handleShowCallListView(ShowCallListViewEvent event) {
        justShow(event.getMap());
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * An empty map leaves the current list and views unchanged; a non-empty one clears and
     * re-sorts before refreshing.
     */
    private void justShow(Map<String, Call> map) {
        if (map.size() > 0) {
            callList.clearData();
            callList.insertOrUpdateWithSortViaTime(map);
            mAdapter.refresh();
            showHideEmpty();
        }
    }

    /**
     * Per-row view references cached in the view tag so findViewById runs only once per row view.
     */
    public static class ContactViewHolder {
        WalaImageView avatar;
        TextView sipUri;
        TextView time;
        TextView callType;
        TextView tempPhone;
    }

    /**
     * Static so the adapter can bind rows without a fragment instance; frm is not used in the
     * body.
     */
    public static void binding(View v, Call item, final FragmentManager frm) {
        // A recycled view already carries its holder; a new one gets it created and its views
        // looked up.
        ContactViewHolder h = (ContactViewHolder) v.getTag();
        if (h == null) {
            h = new ContactViewHolder();
            v.setTag(h);
            h.avatar = (WalaImageView) v.findViewById(R.id.avatar);
            h.sipUri = (TextView) v.findViewById(R.id.sip);
            h.callType = (TextView) v.findViewById(R.id.type);
            h.tempPhone = (TextView) v.findViewById(R.id.temp_phone);
            h.time = (TextView) v.findViewById(R.id.time);
        }
        // Temp phone text is hidden on each bind, so a recycled row never shows it.
        h.tempPhone.setVisibility(View.GONE);
        final Context context = v.getContext();
        // All three values come from the other party, chosen as in callOutType0.
        final String avatar = item.isCallFromMe() ? item.getCalleeAvatar() : item.getCallerAvatar();
        final String name = item.isCallFromMe() ? item.getCalleeName() : item.getCallerName();
        final String tel = item.isCallFromMe() ? item.getCalleeTel() : item.getCallerTel();
        // Avatar fallback: image URI when present, else a generated drawable from the name, else
        // from the phone number.
        if (StringUtils.isEmpty(avatar)) {
            if (StringUtils.isEmpty(name)) {
                h.avatar.setImageDrawable(DrawableUtils.generalAvatarWithPhone(tel));
            } else {
                h.avatar.setImageDrawable(DrawableUtils.generalAvatarWithName(name));
            }
        } else {
            h.avatar.setImageURI(avatar);
        }
        if (StringUtils.isEmpty(name)) {
            h.sipUri.setText(tel);
        } else {
            h.sipUri.setText(name);
        }
        // Relative time text from the start time, which for a merged entry is the latest call in
        // the group.
        h.time.setText(Utils.callFromAgo(context, item.getStartTime()));

        // Icon and text are chosen separately from the same end type; see getResource and
        // displayCallMessage.
        h.callType.setCompoundDrawablesWithIntrinsicBounds(getResource(item), 0, 0, 0);
        displayCallMessage(context, item.getCallEndTypeLocal(), h.callType, item.getNumberOfCall(), item.getStartTime());
    }

    // type: 0 missed, 1 incoming, 2 outgoing, 3 call out
    private static void displayCallMessage(Context context, int type, TextView tvType, int numberOfCall, long startTime) {
        String message = "";
        // A group count above one adds a prefix: numberOfCall 3 with type 0 gives "(3) " followed
        // by the missed-call string; a count of 1 or 0 adds nothing.
        String number = numberOfCall > 1 ? "(" + numberOfCall + ") " : "";
        switch (type) {
            case 0:
                message = number + context.getResources().getString(R.string.voip_call_missed);
                break;
            case 2:
                message = number + context.getResources().getString(R.string.voip_call_out);
                break;
            case 1:
                message = number + context.getResources().getString(R.string.voip_call_in);
                break;
            case 3:
                message = number + context.getResources().getString(R.string.call_out);
                break;
            // Unknown types are logged and shown with the incoming-call text.
            default:
                AppLog.tagApp().detailError(type);
                message = number + context.getResources().getString(R.string.voip_call_in);
                break;
        }
        tvType.setText(message);
    }

    /**
     * Maps end type to a row icon: 1 in, 0 missed, 2 call-free icon, 3 call-out icon.
     */
    private static int getResource(Call item) {
        if (item.getCallEndTypeLocal() == 1) {
            return R.drawable.ic_msg_call_in;
        } else if (item.getCallEndTypeLocal() == 0) {
            return R.drawable.ic_msg_call_miss;
        } else if (item.getCallEndTypeLocal() == 2) {
            return  R.drawable.ic_msg_call_free;
        }else if(item.getCallEndTypeLocal() == 3){
            return  R.drawable.ic_msg_call_out;
        }
        else if (item.getType() == Call.Type.GROUP) {
            AppLog.tagApp().detailError("type group");
            return R.drawable.ic_msg_call_in;
        } else {
            AppLog.tagApp().detailError("what call end type " + item.getType() + " with duration " + item.getDuration() + " call end type local " + item.getCallEndTypeLocal());
            return R.drawable.ic_msg_call_in;
        }
    }

    /**
     * Wraps the shared CallList; rows are bound by CallListFragment.binding and filtering by
     * CallListFilter.
     */
    public static class CallAdapter extends WalaBaseAdapter<CallList> {

        private Context context = null;
        private LayoutInflater inflater;
        private FragmentManager frm;

        public CallAdapter(Context context, CallList callList, FragmentManager frm) {
            super(context, callList);
            this.inflater = LayoutInflater.from(context);
            this.frm = frm;
            this.context = context;
        }

        /**
         * Each call builds a new filter holding the adapter's context, which performFiltering
         * needs to read the labels.
         */
        @Override
        public CallListFilter getBaseFilter() {
            return new CallListFilter(context);
        }

        /**
         * Filters by comparing the lowercased constraint with the lowercased localized labels, not
         * by text search.
         */
        private class CallListFilter extends WalaBaseAdapter<CallList>.BaseFilter {

            private Context context = null;

            public CallListFilter(Context context) {
                super();
                this.context = context;
            }

            /**
             * Runs on the filter's worker thread and only reads originalList, building a new
             * CallList for the missed view.
             */
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                // A null context or constraint returns null instead of results.
                if (context == null || constraint == null) {
                    AppLog.tagApp().detailError("can not filter with null param");
                    return null;
                }
                String query = constraint.toString().toLowerCase();
                Filter.FilterResults result = new Filter.FilterResults();
                // The "all" label returns originalList itself, not a copy.
                if (query.equals(context.getString(R.string.all).toLowerCase())) {
                    result.values = originalList;
                    result.count = originalList.mapSize();
                    return result;
                } else if (query.equals(context.getString(R.string.voip_call_missed).toLowerCase())) {
                    CallList items = new CallList();
                    ArrayList<Call> listCall = new ArrayList<Call>();
                    listCall.addAll(originalList.getValueCollection());
                    // Copies the values into an ArrayList first so they can be read by index.
                    for (int i = 0; i < listCall.size(); i++) {
                        if (listCall.get(i).getCallEndTypeLocal() == 0) {
                            items.insertOrUpdateWithSortViaTime(listCall.get(i));
                        }
                    }
                    result.values = items;
                    result.count = items.mapSize();
                    return result;
                } else if (query.length() > 0) {
                    result.values = originalList;
                    result.count = originalList.mapSize();
                    return result;
                } else {
                    result.values = originalList;
                    result.count = originalList.mapSize();
                    return result;
                }
            }

        }

        /**
         * Inflates only when no view is offered for reuse; a null item logs and returns the view
         * unbound.
         */
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            if (v == null) {
                v = inflater.inflate(R.layout.call_history_list_item, parent, false);
            }
            Call item = (Call) getItem(position);
            if (item == null) {
                AppLog.tagApp().detailError("call null");
            } else {
                CallListFragment.binding(v, item, frm);
            }
            return v;
        }

        /**
         * Three types match the values getItemViewType can return: 0, 1 and 2.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * The row type comes from the other party's type, so the swipe menu depends on who the
         * peer is.
         */
        @Override
        public int getItemViewType(int position) {

            Call item = (Call) getItem(position);

            // For calls from me the callee type is checked, otherwise the caller type.
            if(item.isCallFromMe()){
                String avatar = item.getCalleeAvatar();
                // Type 2 or 4 gives CALL_OUT_FLAG (1), type 1 or 5 gives CALL_FREE_FLAG (0);
                // example: an incoming call whose caller type is 5 gets the three-item menu.
                if(item.getCalleeType() == 2 || item.getCalleeType() == 4){
                    return CALL_OUT_FLAG;
                }else if(item.getCalleeType() == 1 || item.getCalleeType() == 5){
                    return CALL_FREE_FLAG;
                }
                else {
                    // Any other type gives view type 2, which gets no swipe items.
                    return 2;
                }
            }else{
                if(item.getCallerType() == 2 || item.getCallerType() == 4){
                    return CALL_OUT_FLAG;
                }else if(item.getCallerType() == 1 || item.getCallerType() == 5){
                    return CALL_FREE_FLAG;
                }
                else {
                    return 2;
                }
            }

        }
    }




    /**
     * Resumes the call stored by the menu handler once the user answers the permission prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this fragment's request code is handled; an empty result array, as when the prompt
        // is interrupted, does nothing.
        if (requestCode == REQUEST_CALL_PERMISSION && grantResults.length > 0) {
            // Only grantResults[0] is checked, which is RECORD_AUDIO in the requested order.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Re-fetches the row from the saved posCall.
                Call call = (Call) mAdapter.getItem(posCall);
                if(callType == CALL_FREE_FLAG){
                    callFree(call);
                }else if(callType == CALL_OUT_FLAG){
                    callOut(call);
                }
            }
        }
    }

    /**
     * Same flow as callOutType0: the peer number, plus an optional temp-line choice when temp
     * phones exist.
     */
    private void callOut(Call call) {
        if (ViewManager.getInstance() == null) return;
        String callerTel = call.isCallFromMe() ? call.getCalleeTel() : call.getCallerTel();
        int type = call.isCallFromMe() ? call.getCalleeType() : call.getCallerType();
        // With stored temp phones the call waits for the dialog choice; cancelling starts nothing.
        if (ChatManager.getInstance().getTempPhoneHashMap().size() > 0){
            TempPhoneSelectDialog.init("", false, new TempPhoneSelectDialog.OnSelectDialogAction() {
                @Override
                public void onSelectZoota() {
                    CallManager.getInstance().callOut(callerTel, "+" + callerTel, getFragmentManager());
                }

                @Override
                public void onSelectTemp(TempPhone tempPhone) {
                    CallManager.getInstance().callOut(callerTel, "+" + callerTel, tempPhone.getNumber(), getFragmentManager());
                }

                @Override
                public void onCancel() {

                }
            }).show(getFragmentManager(), "temp phone selector");

        }else{
            CallManager.getInstance().callOut(callerTel, "+" + callerTel, getFragmentManager());
        }
    }
    /**
     * Starts a free call to the peer with the bare and "+"-prefixed numbers and offers no
     * temp-line choice.
     */
    private void callFree(Call call) {
        if (ViewManager.getInstance() == null) return;
        String callerTel = call.isCallFromMe() ? call.getCalleeTel() : call.getCallerTel();
        int type = call.isCallFromMe() ? call.getCalleeType() : call.getCallerType();
        CallManager.getInstance().callFree(callerTel, "+" + callerTel, getFragmentManager());
    }

}
