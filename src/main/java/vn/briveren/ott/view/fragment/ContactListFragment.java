/*
 * Shows the user's contacts in a swipe-menu list with a two-button filter and text search, and
 * acts on a contact through calls, invites, chat and detail pages. loadData empties the
 * contactList model and asks ContactManager to reload it. The bus subscribers registered in
 * onStart later change contactList on the main thread and call mAdapter.refresh. ContactAdapter's
 * filter builds the shown list from the adapter's originalList, first by the mode in
 * currentChatType and then by the search text. The row view type (0 for VCONTACT, 1 for PCONTACT)
 * picks which swipe menu a row gets and how a tapped menu index is read.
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
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.CallManager;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.ContactManager;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.ContactList;
import vn.briveren.ott.model.lease.TempPhone;
import vn.briveren.ott.operation.contact.ImportContactsOperation;
import vn.briveren.ott.operation.contact.InviteContactOperation;
import vn.briveren.ott.pubsub.event.BlockContactEvent;
import vn.briveren.ott.pubsub.event.CreatePeerChatEvent;
import vn.briveren.ott.pubsub.event.ImportConfirmEvent;
import vn.briveren.ott.pubsub.event.ImportContactsEvent;
import vn.briveren.ott.pubsub.event.RemoveContactEvent;
import vn.briveren.ott.pubsub.event.UnBlockContactEvent;
import vn.briveren.ott.pubsub.event.UpdateContactEvent;
import vn.briveren.ott.pubsub.event.UpdateContactListViewEvent;
import vn.briveren.ott.pubsub.subscriber.BlockOrUnBlockContactSubscriber;
import vn.briveren.ott.pubsub.subscriber.CreateChatSubcriber;
import vn.briveren.ott.pubsub.subscriber.ImportContactsSubcriber;
import vn.briveren.ott.pubsub.subscriber.RemoveContactSubscriber;
import vn.briveren.ott.pubsub.subscriber.UpdateViewSubscriber;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.dialog.AskConfirmDialog;
import vn.briveren.ott.utils.dialog.NotificationDialog;
import vn.briveren.ott.utils.dialog.OnConfirmDialogAction;
import vn.briveren.ott.utils.dialog.OnNotificationDialogAction;
import vn.briveren.ott.utils.dialog.TempPhoneSelectDialog;
import vn.briveren.ott.utils.widget.PhonebookIndicator;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.utils.widget.swipemenu.SwipeMenu;
import vn.briveren.ott.utils.widget.swipemenu.SwipeMenuCreator;
import vn.briveren.ott.utils.widget.swipemenu.SwipeMenuItem;
import vn.briveren.ott.utils.widget.swipemenu.SwipeMenuListView;
import vn.briveren.ott.view.BaseActionFragment;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.BaseFragment;
import vn.briveren.ott.view.activity.AddContactActivity;
import vn.briveren.ott.view.activity.ChatActivity;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.contact.ContactDetailActivity;
import vn.jalvaro.core.move.cache.image.textDrawable.TextDrawableLoader;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.BaseModel;
import vn.jalvaro.core.move.model.WalaBaseAdapter;
import vn.jalvaro.core.move.utilities.StringUtils;

/**
 * Must be hosted by an activity that is a BaseActivity, because item clicks cast getActivity() to
 * it. Search only closes when the host is a HomeActivity.
 */
public class ContactListFragment extends HomeFragment {

    /**
     * Model behind the adapter. Subscribers, loadData and the filter buttons change it and then
     * refresh mAdapter, so it must stay the list the adapter was built with.
     */
    private ContactList contactList = new ContactList();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipeMenuListView mListView;
    private View mEmptyLayout;
    private ContactAdapter mAdapter;
    private PhonebookIndicator phonebookIndicator = null;
    private RadioGroup mFilter = null;
    /**
     * Stores a string resource id as a mode tag, either R.string.all or R.string.viettalk, not as
     * display text. It outlives a search, so exitSearch can restore the matching radio button.
     */
    private int currentChatType = R.string.all;

    public static ContactListFragment newInstance() {
        ContactListFragment fragment = new ContactListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.contact_list, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        mListView = (SwipeMenuListView) v.findViewById(R.id.contact_list);
        mFilter = (RadioGroup) v.findViewById(R.id.contact_list_radio_group);
        mEmptyLayout = v.findViewById(R.id.contact_list_empty);

        // Swipe menus need only mListView here. Their click handler reads mAdapter, which is set
        // later in onActivityCreated, before any row can be swiped.
        createSwipListview();


        return v;
    }

    @Override
    public View getScrollableView() {
        return mListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here rather than in onCreateView because it needs the activity as its Context. The
        // starting mode comes from currentChatType, so a rebuilt view keeps the last filter mode.
        mAdapter = new ContactAdapter(getActivity(), contactList, getFragmentManager(), ContactListFragment.this, currentChatType);
        mListView.setAdapter(mAdapter);
        // Turns off nested scrolling for the list, leaving scroll to its own view.
        ViewCompat.setNestedScrollingEnabled(mListView, false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads through the adapter, so the position refers to the filtered list. The null
                // check skips a position that yields no item.
                Contact contact = (Contact) adapterView.getItemAtPosition(i);
                if (contact != null) {
                    ChatManager.showChat((BaseActivity) getActivity(), contact);
                }
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh runs the same clear-and-reload as onResume. The spinner is
                // stopped in handleUpdateContactListView.
                loadData();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Each button closes search, stores the new mode in both the fragment and the adapter,
        // then re-runs the filter with an empty query. The adapter only reads the mode while
        // filtering, so the filter call is what shows the change. Any other id is ignored.
        mFilter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.contact_list_all:
                        closeSearch();
                        currentChatType = R.string.all;
                        mAdapter.setCurrentConversationType(currentChatType);
                        mAdapter.getFilter().filter("");
                        break;
                    case R.id.contact_list_group:
                        closeSearch();
                        currentChatType = R.string.viettalk;
                        mAdapter.setCurrentConversationType(currentChatType);
                        mAdapter.getFilter().filter("");
                        break;
                    default:
                        break;
                }
            }
        });
        // A missing ContactManager is only logged, and the import prompt is skipped. Otherwise the
        // logged-in user is loaded first, and the import dialog opens only when importConfirm
        // returns true for the profile's id and tel.
        if (ContactManager.getInstance() == null) {
            AppLog.tagApp().detailError("ContactManager.getInstance() null");
        }else {
            ContactManager.getInstance().loadUserLogin();
            if (ContactManager.getInstance().importConfirm(SessionManager.getInstance().getProfile().getId(), SessionManager.getInstance().getProfile().getTel())) {
                importContactConfirm();
            }
        }


    }

    /**
     * Builds per-row swipe menus and routes menu taps. Item order inside each menu must match the
     * index cases in the click listener below.
     */
    private void createSwipListview() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // The view type comes from ContactAdapter.getItemViewType. Type 2 has no case, so
                // those rows get a menu with no items.
                switch (menu.getViewType()) {
                    case 0:
                        menuWitchVT(menu);
                        break;
                    case 1:
                        menuWithNonVT(menu);
                        break;
                }
            }

            // Rows of type 0 get free call, call out and info, in that order, so these are indexes
            // 0, 1 and 2. Each item is 75dp wide, white 11-size title.
            private void menuWitchVT(final SwipeMenu menu) {

                SwipeMenuItem callVTCall = new SwipeMenuItem(getContext());
                callVTCall.setBackground(R.color.bg_swip_call_free);
                callVTCall.setWidth(dp2px(75));
                callVTCall.setIcon(R.drawable.ic_swip_call_free);
                callVTCall.setTitle(getString(R.string.swip_call_free));
                callVTCall.setTitleColor(Color.WHITE);
                callVTCall.setTitleSize(11);

                menu.addMenuItem(callVTCall);

                SwipeMenuItem callOutItem = new SwipeMenuItem(
                        getContext());
                // set item background
                callOutItem.setBackground(R.color.bg_swip_call_out);
                callOutItem.setWidth(dp2px(75));
                callOutItem.setTitle(getString(R.string.swip_call_out));
                callOutItem.setIcon(R.drawable.ic_swip_call_out);
                callOutItem.setTitleSize(11);
                callOutItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(callOutItem);

                // create "info" item
                SwipeMenuItem infoItem = new SwipeMenuItem(getContext());
                // set item background
                infoItem.setBackground(R.color.app_color);
                // set item width
                infoItem.setWidth(dp2px(75));
                // set a icon
                infoItem.setIcon(R.drawable.ic_swip_info);
                infoItem.setTitle(getString(R.string.swip_info));
                infoItem.setTitleColor(Color.WHITE);
                infoItem.setTitleSize(11);
                // add to menu
                menu.addMenuItem(infoItem);

            }

            // Rows of type 1 put invite first, so index 0 means invite here, and call out and info
            // take indexes 1 and 2.
            private void menuWithNonVT(final SwipeMenu menu) {


                SwipeMenuItem inviteItem = new SwipeMenuItem(getContext());
                inviteItem.setBackground(R.color.bg_swip_invite);
                inviteItem.setWidth(dp2px(75));
                inviteItem.setIcon(R.drawable.ic_swip_invite);
                inviteItem.setTitle(getString(R.string.swip_invite));
                inviteItem.setTitleColor(Color.WHITE);
                inviteItem.setTitleSize(11);
                menu.addMenuItem(inviteItem);

                SwipeMenuItem callOutItem = new SwipeMenuItem(
                        getContext());
                // set item background
                callOutItem.setBackground(R.color.bg_swip_call_out);
                callOutItem.setWidth(dp2px(75));
                callOutItem.setTitle(getString(R.string.swip_call_out));
                callOutItem.setIcon(R.drawable.ic_swip_call_out);
                callOutItem.setTitleSize(11);
                callOutItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(callOutItem);

                // create "info" item
                SwipeMenuItem infoItem = new SwipeMenuItem(getContext());
                // set item background
                infoItem.setBackground(R.color.bg_swip_info);
                // set item width
                infoItem.setWidth(dp2px(75));
                // set a icon
                infoItem.setIcon(R.drawable.ic_swip_info);
                infoItem.setTitle(getString(R.string.swip_info));
                infoItem.setTitleColor(Color.WHITE);
                infoItem.setTitleSize(11);
                // add to menu
                menu.addMenuItem(infoItem);
            }
        };
        mListView.setMenuCreator(creator);
        // listener item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes the adapter's filtered list, the same rows the user swiped.
                final Contact contact = (Contact) mAdapter.getItem(position);
                switch (menu.getViewType()) {
                    case 0:
                        switch (index) {
                            case 0:
                                // On API 23 and up, all three permissions from
                                // checkIfAlreadyhavePermission must already be held. If any is
                                // missing, the request is made with code 1 and the call does not
                                // start on this tap. Below API 23 the call starts directly.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (checkIfAlreadyhavePermission()) {
                                        // Passes the tel as stored plus a "+"-prefixed form,
                                        // matching how the row shows the number.
                                        CallManager.getInstance().callFree(contact.getTel(), "+" + contact.getTel(), getFragmentManager());
                                    } else {
                                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                                    }
                                } else {
                                    CallManager.getInstance().callFree(contact.getTel(), "+" + contact.getTel(), getFragmentManager());
                                }
                                break;
                            case 1:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (checkIfAlreadyhavePermission()) {
                                        callOutType0(contact);
                                    } else {
                                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                                    }
                                } else {
                                    callOutType0(contact);
                                }
                                break;
                            case 2:
                                // Info opens the detail page keyed by the contact's id. The same
                                // happens for type 1 rows.
                                ViewManager.getInstance().showPage(ContactDetailActivity.class, contact.getId());
                                break;
                        }
                        break;
                    case 1:
                        switch (index) {
                            case 0:
                                // Sends an invite to the contact's tel. No permission check is
                                // needed since no call is made.
                                InviteContactOperation inviteContactOperation = new InviteContactOperation(contact.getTel());
                                inviteContactOperation.fire();
                                break;
                            case 1:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (checkIfAlreadyhavePermission()) {
                                        callOutType1(contact);
                                    } else {
                                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                                    }
                                } else {
                                    callOutType1(contact);
                                }
                                break;
                            case 2:
                                ViewManager.getInstance().showPage(ContactDetailActivity.class, contact.getId());
                                break;
                        }
                        break;
                }

                //Type==0 was VT User

                // false : close the menu; true : not close the menu
                return false;
            }

        });
        // The bounce curve is used when a swiped row slides closed.
        mListView.setCloseInterpolator(new BounceInterpolator());
    }

    /**
     * If ChatManager holds any temp phones, a selector dialog lets the user pick how to call.
     * onSelectZoota calls out with no extra number, onSelectTemp adds the chosen TempPhone's
     * number, and onCancel does nothing. With an empty map, the default call out starts at once.
     */
    private void callOutType0(final Contact contact) {
        if (ChatManager.getInstance().getTempPhoneHashMap().size() > 0) {
            TempPhoneSelectDialog.init("", false, new TempPhoneSelectDialog.OnSelectDialogAction() {
                @Override
                public void onSelectZoota() {
                    CallManager.getInstance().callOut(contact.getTel(), "+" + contact.getTel(), getFragmentManager());
                }

                @Override
                public void onSelectTemp(TempPhone fixedPhone) {
                    CallManager.getInstance().callOut(contact.getTel(), "+" + contact.getTel(), fixedPhone.getNumber(), getFragmentManager());

                }

                @Override
                public void onCancel() {

                }
            }).show(getFragmentManager(), "temp phone selector");
        } else {
            CallManager.getInstance().callOut(contact.getTel(), "+" + contact.getTel(), getFragmentManager());
        }
    }

    /**
     * Same flow as callOutType0, used for type 1 rows: a selector dialog when temp phones exist,
     * otherwise a direct call out.
     */
    private void callOutType1(final Contact contact) {

        if (ChatManager.getInstance().getTempPhoneHashMap().size() > 0) {
            TempPhoneSelectDialog.init("", false, new TempPhoneSelectDialog.OnSelectDialogAction() {
                @Override
                public void onSelectZoota() {
                    CallManager.getInstance().callOut(contact.getTel(), "+" + contact.getTel(), getFragmentManager());
                }

                @Override
                public void onSelectTemp(TempPhone fixedPhone) {
                    CallManager.getInstance().callOut(contact.getTel(), "+" + contact.getTel(), fixedPhone.getNumber(), getFragmentManager());

                }

                @Override
                public void onCancel() {

                }
            }).show(getFragmentManager(), "temp phone selector");
        } else {
            CallManager.getInstance().callOut(contact.getTel(), "+" + contact.getTel(), getFragmentManager());
        }
    }

    /**
     * Returns true only when RECORD_AUDIO, WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE are
     * all granted. One denial makes it false.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        int result2 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result3 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return (result1 == PackageManager.PERMISSION_GRANTED) && (result2 == PackageManager.PERMISSION_GRANTED) && (result3 == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Converts dp to pixels by screen density and truncates. For example, 75dp at density 2.0
     * gives 150px, and at 1.5 gives 112.5, cut to 112.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onFABClick() {
        // The floating button opens the add-contact page.
        ViewManager.getInstance().showPage(AddContactActivity.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every subscriber registered here is unregistered in onStop, so list events only change
        // the UI while the fragment is started. A new subscriber must be added to both lists.
        AppBusManager.instance().register(removeContactSubscriber);
        AppBusManager.instance().register(createChatSubcriber);
        AppBusManager.instance().register(updateContactListViewSubscriber);
        AppBusManager.instance().register(blockOrUnBlockeContactSubscriber);
        AppBusManager.instance().register(importContactsSubcriber);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume. contactList is cleared first, so changes made while stopped are
        // not merged into stale data.
        loadData();
    }


    @Override
    public void onStop() {
        AppBusManager.instance().unregister(removeContactSubscriber);
        AppBusManager.instance().unregister(createChatSubcriber);
        AppBusManager.instance().unregister(updateContactListViewSubscriber);
        AppBusManager.instance().unregister(blockOrUnBlockeContactSubscriber);
        AppBusManager.instance().unregister(importContactsSubcriber);
        // Also closes the host's search view, after unregistering and before super.onStop().
        closeSearch();
        super.onStop();
    }


    /**
     * Keeps the list in step with blocking. A blocked contact is removed by id, and an unblocked
     * one may be put back.
     */
    private BlockOrUnBlockContactSubscriber blockOrUnBlockeContactSubscriber = new BlockOrUnBlockContactSubscriber() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onBlockContact(BlockContactEvent event) {
            if (event != null && event.getContact() != null) {
                Contact oldContact = event.getContact();
                contactList.remove(oldContact.getId());
                mAdapter.refresh();
            }
        }


        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onUnBlockContact(UnBlockContactEvent event) {
            if (event != null && event.getContact() != null) {
                Contact contact = event.getContact();
                // Only a contact whose type is neither NONE_VT_USER nor VT_USER is put back,
                // inserted in name order without raising a list event.
                if (contact.getType() != Contact.Type.NONE_VT_USER && contact.getType() != Contact.Type.VT_USER) {
                    contactList.addWithSortViaNameWithoutEvent(contact);
                    mAdapter.refresh();
                }
            }

        }
    };

    // import tips, shown after the import question is answered
    public void importTips() {
        // Information-only dialog. Accepting just closes it.
        NotificationDialog.init(getString(R.string.import_tips), new OnNotificationDialogAction() {
            @Override
            public void onAccept() {

            }
        }).show(getFragmentManager(), getString(R.string.tips));
    }

    //import confirm
    public void importContactConfirm() {
        // Either answer ends with the tips dialog. Accepting also starts importing from the
        // device's content resolver, and success is reported later through onImportContacts.
        AskConfirmDialog.init(getString(R.string.import_confirm), new OnConfirmDialogAction() {
            @Override
            public void onCancel() {
                importTips();
            }

            @Override
            public void onAccept() {
                ImportContactsOperation importContactsOperation = new ImportContactsOperation(getContext().getContentResolver());
                importContactsOperation.fire();
                importTips();
            }
        }).show(getFragmentManager(), getString(R.string.import_contact));
    }


    private UpdateViewSubscriber updateContactListViewSubscriber = new UpdateViewSubscriber() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void handleUpdateContactListView(UpdateContactListViewEvent event) {
            // Merges the loaded map into contactList in time order, then refreshes.
            contactList.insertOrUpdateWithSortViaTime(event.getMap());
            mAdapter.refresh();
            // Stops the pull-to-refresh spinner, since this event is what follows a reload.
            mSwipeRefreshLayout.setRefreshing(false);
            // The empty view is driven by the full contactList size, not the filtered count, so a
            // search with no hits still hides it.
            if (contactList.mapSize() > 0) {
                mEmptyLayout.setVisibility(View.GONE);
            } else {
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void handleUpdateContactView(UpdateContactEvent event) {
            // A null contact in the event means the entry with that id is removed. Otherwise the
            // entry is replaced and the list re-sorted by name, since the name may have changed.
            if (event.getContact() == null) {
                contactList.remove(event.getId());
            } else {
                contactList.update(event.getId(), event.getContact());
                contactList.sortViaName();
            }
            if (contactList.mapSize() > 0) {
                mEmptyLayout.setVisibility(View.GONE);
            } else {
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
            mAdapter.refresh();
        }
    };

    private final RemoveContactSubscriber removeContactSubscriber = new RemoveContactSubscriber() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onRemoveContact(RemoveContactEvent event) {
            // Logs the removed id at error level under the app tag.
            AppLog.tagApp().e("REMOVECONTACT: subscriber: " + event.getId());
            contactList.remove(event.getId());
            mAdapter.refresh();
            // After removal, re-applies the filter of the checked radio button with an empty query
            // and closes search. If neither button is checked, nothing is re-filtered.
            if (mFilter != null) {
                if (mFilter.getCheckedRadioButtonId() == R.id.contact_list_all) {
                    closeSearch();
                    currentChatType = R.string.all;
                    mAdapter.setCurrentConversationType(currentChatType);
                    mAdapter.getFilter().filter("");

                } else if (mFilter.getCheckedRadioButtonId() == R.id.contact_list_group) {
                    closeSearch();
                    currentChatType = R.string.viettalk;
                    mAdapter.setCurrentConversationType(currentChatType);
                    mAdapter.getFilter().filter("");
                }
            } else {
                // Without the filter group, the filter type ends as R.string.all and the filter
                // re-runs with an empty query.
                currentChatType = R.string.all;
                mAdapter.setCurrentConversationType(currentChatType);
                mAdapter.getFilter().filter("");
            }
            // Same empty-view rule as the load handler, based on the whole contactList.
            if (contactList.mapSize() > 0) {
                mEmptyLayout.setVisibility(View.GONE);
            } else {
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private final CreateChatSubcriber createChatSubcriber = new CreateChatSubcriber() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onCreatePeerChat(CreatePeerChatEvent event) {
            // 1008: invalid phone number
            if (event.getType() == 1008) {
                // On that type, a snackbar is shown and no chat opens.
                showSnackBar(R.string.telInvalid);
            } else {
                // showPage gets only the class here, and the chat is set on ChatManager just
                // before it.
                ChatManager.getInstance().setChat(event.getChat());
                ViewManager.getInstance().showPage(ChatActivity.class);
            }
        }
    };

    private final ImportContactsSubcriber importContactsSubcriber = new ImportContactsSubcriber() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onImportContacts(ImportContactsEvent event) {
            // Shown when the import started from importContactConfirm completes.
            showSnackBar(R.string.import_contacts_sucess);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void handleImportConfirm(ImportConfirmEvent event) {

        }

    };


    /**
     * Restores the radio button for the stored mode, then re-runs an empty-query filter.
     */
    public void exitSearch() {
        if (mFilter != null) {
            // RadioGroup.check does not fire the change listener when that button is already
            // checked. The explicit filter call below is what resets the list in that case.
            if (currentChatType == R.string.all) {
                mFilter.check(R.id.contact_list_all);
            } else if (currentChatType == R.string.viettalk) {
                mFilter.check(R.id.contact_list_group);
            }
        }
        if (mAdapter != null) {
            mAdapter.setCurrentConversationType(currentChatType);
            mAdapter.getFilter().filter("");
        }
    }

    public void search(String query) {
        if (mAdapter != null) {
            // Drops one leading zero only when the query has at least 3 characters. For example,
            // "0912" becomes "912", while "09" and "0" stay as typed.
            if (query.startsWith("0") && query.length() >= 3) {
                query = query.substring(1);
            }
            mAdapter.setCurrentConversationType(currentChatType);
            AppLog.tagApp().e("SEARCH DANHBA: " + "search() currentChatType: " + String.valueOf(currentChatType));
            AppLog.tagApp().e("SEARCH DANHBA: " + "search() query: " + query);
            // Android's Filter.filter works in the background, so the list updates after this
            // returns.
            mAdapter.getFilter().filter(query);

        }
    }

    /**
     * A zero count sends nothing. Otherwise ActionMessage(1) carries arg1 = 2 and the count as
     * arg2 to mActionListener.
     */
    public void setTabNotificationCount(int count) {
        if (count != 0) {
            BaseActionFragment.ActionMessage actionMessage = new BaseActionFragment.ActionMessage(1);
            actionMessage.arg1 = 2;
            actionMessage.arg2 = count;
            mActionListener.doAction(actionMessage);
        }
    }

    /**
     * Empties the model and refreshes first, so the list shows empty until a later update fills
     * it. mAdapter must already exist, which holds once onActivityCreated has run.
     */
    private void loadData() {
        contactList.clearData();
        mAdapter.refresh();
        ContactManager.getInstance().loadContactList();
    }

    /**
     * Only a HomeActivity host has a search view to close. Other hosts are left alone.
     */
    private void closeSearch() {
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).closeSearchView();
        }
    }


    /**
     * Adapter over the ContactList model. The view types it reports drive both row binding and the
     * swipe menu layout, and its filter applies the conversation-type mode.
     */
    public class ContactAdapter extends WalaBaseAdapter<ContactList> implements SectionIndexer {
        private Context context = null;
        protected LayoutInflater inflater;
        private FragmentManager frm;
        private BaseFragment baseFragment = null;
        private TextDrawableLoader textDrawableLoader = null;
        private String[] sections;
        private int[] pos;
        private int currentConversationType;

        public ContactAdapter(Context context, ContactList list, FragmentManager frm, BaseFragment adapterBaseFragment, int currentConversationType) {
            super(context, list);
            this.inflater = LayoutInflater.from(context);
            this.frm = frm;
            this.context = context;
            this.baseFragment = adapterBaseFragment;
            this.textDrawableLoader = new TextDrawableLoader(context);
            this.currentConversationType = currentConversationType;

            createSectionAndPosition();
        }

        private void createSectionAndPosition() {
        }

        /**
         * Maps VCONTACT to 0, PCONTACT to 1 and every other type to 2. These numbers are the ones
         * the swipe menu creator and click handler switch on.
         */
        @Override
        public int getItemViewType(int position) {
            Contact contact = (Contact) getItem(position);
            if (contact.getType() == Contact.Type.VCONTACT) {
                return 0;
            } else if (contact.getType() == Contact.Type.PCONTACT) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value getItemViewType returns, 0 to 2.
            return 3;
        }

        @Override
        public int getSectionForPosition(int pos) {
            return 0;
        }

        @Override
        public void notifyDataSetInvalidated() {
            createSectionAndPosition();
            // Both notify overrides sort the filtered list by name before the base call, so the
            // shown order is alphabetical whatever order contactList was merged in.
            filterList.sortViaName();
            super.notifyDataSetInvalidated();
        }

        @Override
        public void notifyDataSetChanged() {
            createSectionAndPosition();
            filterList.sortViaName();
            super.notifyDataSetChanged();
        }

        @Override
        public ContactListFilter getBaseFilter() {
            // Returns a new filter per call, holding this adapter's context.
            return new ContactListFilter(context);
        }

        @Override
        public Object[] getSections() {
            return sections;
        }

        @Override
        public int getPositionForSection(int pos) {
            return this.pos[pos];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row is given. binding keeps a view holder in the
            // row's tag, so reused rows skip the view lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contact_list_item, parent, false);
            }

            Contact contact = (Contact) getItem(position);
            if (contact != null) {
                // The count passed is rows from the end. With 10 rows, row 0 passes 10 and row 9
                // passes 1, and it goes on to the text-drawable loader.
                binding(convertView, contact, frm, baseFragment, getCount() - position, textDrawableLoader);
            } else {
                AppLog.tagApp().detailWarning("contact null");
            }

            return convertView;
        }


        /**
         * Only stores the mode. It applies on the next performFiltering, so callers follow it with
         * a filter call.
         */
        public void setCurrentConversationType(int currentConversationType) {
            this.currentConversationType = currentConversationType;
        }

        private class ContactListFilter extends WalaBaseAdapter.BaseFilter {

            private Context context = null;

            public ContactListFilter(Context context) {
                this.context = context;
            }

            /**
             * Builds a fresh ContactList for the result from a copy of originalList's values, then
             * narrows it by the search text. A null context or constraint logs an error and
             * returns null.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                if (context != null && constraint != null) {
                    String query = constraint.toString().toLowerCase();
                    FilterResults result = new FilterResults();

                    ArrayList<BaseModel> contactArrayList = new ArrayList<BaseModel>();
                    contactArrayList.addAll(originalList.getValueCollection());

                    ContactList allContacList = new ContactList();
                    // Mode R.string.all keeps every contact, and R.string.viettalk keeps only
                    // VCONTACT ones. Any other mode value leaves the result empty.
                    if (currentConversationType == R.string.all) {
                        for (int i = 0; i < contactArrayList.size(); i++) {
                            allContacList.insertOrUpdateWithoutEvent((Contact) contactArrayList.get(i));
                        }
                    }
                    if (currentConversationType == R.string.viettalk) {
                        for (int i = 0; i < contactArrayList.size(); i++) {
                            if (((Contact) contactArrayList.get(i)).getType() == Contact.Type.VCONTACT) {
                                allContacList.insertOrUpdateWithoutEvent((Contact) contactArrayList.get(i));
                            }
                        }
                    }
                    // An empty query skips this step and keeps the whole mode list. Otherwise the
                    // match is a case-insensitive substring of name or tel, and else-if adds a
                    // contact matching both only once. For example, "91" matches tel "84912345678"
                    // even if the name lacks it.
                    if (query.length() > 0) {
                        ContactList queryContacList = new ContactList();
                        for (int i = 0; i < allContacList.mapSize(); i++) {
                            if (allContacList.get(i).getName().toLowerCase().toLowerCase().contains(query)) {
                                queryContacList.insertOrUpdateWithoutEvent(allContacList.get(i));
                            } else if (allContacList.get(i).getTel().toLowerCase().toLowerCase().contains(query)) {
                                queryContacList.insertOrUpdateWithoutEvent(allContacList.get(i));
                            }
                        }
                        // The mode list is emptied and replaced by the matches, so only the
                        // matches are returned.
                        allContacList.clearData();
                        allContacList = queryContacList;
                    }

                    result.values = allContacList;
                    // The count comes from the map size of the list being returned.
                    result.count = allContacList.mapSize();
                    return result;
                } else {
                    AppLog.tagApp().detailError("can not filter with null param");
                    return null;
                }
            }
        }
    }


    /**
     * Caches a row's child views in its tag so binding finds them once per inflated row.
     */
    public static class ContactViewHolder {
        TextView titleLetter;
        WalaImageView avatar;
        TextView username;
        ImageView telco;
        TextView phonenumber;
        ImageView isViettalker;
        ImageView statusOnline;
        ImageView statusOffline;
    }


    /**
     * Fills one row from a contact. It is public and takes the fragment manager and fragment as
     * parameters, but only uses the view, contact, count and loader.
     */
    public void binding(View convertView, final Contact contact, FragmentManager frm, BaseFragment baseFragment, int pos, TextDrawableLoader textDrawableLoader) {
        ContactViewHolder contactViewHolder = (ContactViewHolder) convertView.getTag();
        if (contactViewHolder == null) {
            contactViewHolder = new ContactViewHolder();
            convertView.setTag(contactViewHolder);

            contactViewHolder.titleLetter = (TextView) convertView.findViewById(R.id.title_letter);
            contactViewHolder.avatar = (WalaImageView) convertView.findViewById(R.id.user_avatar);
            contactViewHolder.telco = (ImageView) convertView.findViewById(R.id.telco);
            contactViewHolder.username = (TextView) convertView.findViewById(R.id.user_name);
            contactViewHolder.phonenumber = (TextView) convertView.findViewById(R.id.phone_number);
            contactViewHolder.isViettalker = (ImageView) convertView.findViewById(R.id.viettalker);
            contactViewHolder.statusOnline = (ImageView) convertView.findViewById(R.id.online);
            contactViewHolder.statusOffline = (ImageView) convertView.findViewById(R.id.offline);
        }
        convertView.getContext();
        // The letter header appears only on contacts flagged with a title bar, showing their first
        // character.
        if (contact.isHasTitleBar()) {
            contactViewHolder.titleLetter.setVisibility(View.VISIBLE);
            contactViewHolder.titleLetter.setText(String.valueOf(contact.getFirstChar()));
        } else {
            contactViewHolder.titleLetter.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the telco icon's space, so names stay aligned whether or not it shows.
        contactViewHolder.telco.setVisibility(contact.isTelco() ? View.VISIBLE : View.INVISIBLE);
        contactViewHolder.username.setText(contact.getName());
        contactViewHolder.phonenumber.setText("+" + contact.getTel());

        // Online and offline dots are only for VCONTACT rows, chosen by Utils.checkOnline on the
        // active time. Every other type hides both.
        if (contact.getType() == Contact.Type.VCONTACT) {
            if (Utils.checkOnline(contact.getActiveTime())) {
                contactViewHolder.statusOnline.setVisibility(View.VISIBLE);
                contactViewHolder.statusOffline.setVisibility(View.GONE);
            } else {
                contactViewHolder.statusOffline.setVisibility(View.VISIBLE);
                contactViewHolder.statusOnline.setVisibility(View.GONE);
            }
        } else {
            contactViewHolder.statusOnline.setVisibility(View.GONE);
            contactViewHolder.statusOffline.setVisibility(View.GONE);
        }

        // With no avatar, a text drawable is drawn from the name, or from the tel with the last
        // flag true when the name is also empty. A non-empty avatar string is loaded as an image
        // URI.
        if (StringUtils.isEmpty(contact.getAvatar())) {
            if (StringUtils.isEmpty(contact.getName())) {
                textDrawableLoader.displayTextDrawable(contactViewHolder.avatar, pos, contact.getTel(), true);
            } else {
                textDrawableLoader.displayTextDrawable(contactViewHolder.avatar, pos, contact.getName(), false);
            }


        } else {
            contactViewHolder.avatar.setImageURI(contact.getAvatar());
        }
    }

}
