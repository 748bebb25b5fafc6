/*
 * Shows the chats that belong to one workspace, whose code comes from the hosting activity's
 * intent, and lets the user open, mark, call or delete them. onCreateView reads the intent extras
 * and asks ChatManager for the workspace's chats. The list is filled only by the event handlers,
 * which are registered between onStart and onStop. Each handler merges its event into the shared
 * chatList and drops chats that have no last message. It then keeps only chats whose workspace
 * code matches, swaps that copy into ChatListAdapter and reapplies the current tab filter through
 * exitSearch. Rows are bound by binding, which starts a background CheckPrivateConversation task
 * to fill in the last-message preview.
 */
package vn.briveren.ott.view.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.CallManager;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.ChatList;
import vn.briveren.ott.model.call.CallMessage;
import vn.briveren.ott.model.lease.TempPhone;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.operation.chat.DeleteConversationOperation;
import vn.briveren.ott.operation.chat.LoadChatListOperation;
import vn.briveren.ott.pubsub.event.DeleteChatEvent;
import vn.briveren.ott.pubsub.event.UpdateChatListViewEvent;
import vn.briveren.ott.pubsub.event.UpdateChatStatusEvent;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateContactEvent;
import vn.briveren.ott.pubsub.event.WorkspaceInfoEvent;
import vn.briveren.ott.pubsub.subscriber.UpdateViewSubscriber;
import vn.briveren.ott.pubsub.subscriber.WorkspaceInfoSubscriber;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.dialog.AskConfirmDialog;
import vn.briveren.ott.utils.dialog.CallSelectedDialog;
import vn.briveren.ott.utils.dialog.MarkReadBottomSheetDialog;
import vn.briveren.ott.utils.dialog.OnConfirmDialogAction;
import vn.briveren.ott.utils.dialog.TempPhoneSelectDialog;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.utils.widget.emoticon.EmoticonTextView;
import vn.briveren.ott.utils.widget.swipemenu.SwipeMenu;
import vn.briveren.ott.utils.widget.swipemenu.SwipeMenuCreator;
import vn.briveren.ott.utils.widget.swipemenu.SwipeMenuItem;
import vn.briveren.ott.utils.widget.swipemenu.SwipeMenuListView;
import vn.briveren.ott.view.BaseActionFragment;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.activity.CreateConversationWorkspaceActivity;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.contact.ContactDetailActivity;
import vn.jalvaro.core.move.asynchronous.InAppTask;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.WalaBaseAdapter;
import vn.jalvaro.core.move.utilities.DrawableUtils;
import vn.jalvaro.core.move.utilities.StringUtils;

public class WorkspaceHomeFragment extends HomeFragment {
    /**
     * Holds a string resource id that works as a tab tag, either R.string.all or R.string.group.
     * The adapter filter reads it, and exitSearch reads it to restore the matching radio button.
     */
    private int currentChatType = R.string.all;
    private long currentTargetId = -1;

    /**
     * Holds every chat delivered by the update events, whatever its workspace. The adapter never
     * gets this object itself, only a per-workspace copy built in each handler.
     */
    private ChatList chatList = new ChatList();

    /**
     * Starts hidden in onActivityCreated. It becomes visible only when an update event leaves the
     * adapter with zero rows.
     */
    private View mEmptyLayout;
    private SwipeMenuListView mListView;
    private ChatListAdapter mAdapter;

    private RadioGroup mShowGroup;
    private SwipeRefreshLayout swipeRefreshLayout;

    private ImageView mNewChat;
    private ProgressBar progressBar;

    /**
     * Kept as a field rather than a local so that the progress dialog's cancel listener can reach
     * and stop the operation that is currently running.
     */
    private DeleteConversationOperation deleteConversationOperation = null;
    private CallSelectedDialog callSelectedDialog = null;

    /**
     * Takes no arguments. The workspace code, name and info are read later from the activity's
     * intent, not from a fragment bundle.
     */
    public static WorkspaceHomeFragment newInstance() {
        WorkspaceHomeFragment fragment = new WorkspaceHomeFragment();
        return fragment;
    }

    /**
     * Filled from the "code", "name" and "info" intent extras; each is null if the extra is
     * missing. code drives loading, the per-workspace filtering and free calls. All three are
     * forwarded when the floating button opens the create-conversation page.
     */
    private String code, name, info;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_list, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mListView = (SwipeMenuListView) view.findViewById(R.id.chat_list);
        mEmptyLayout = view.findViewById(R.id.chat_list_empty);
        mNewChat = (ImageView) view.findViewById(R.id.chat_list_empty_icon);

        mShowGroup = (RadioGroup) view.findViewById(R.id.show_group);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_chat_list);
        // Must run after mListView is looked up, because it installs the swipe menu creator and
        // the menu click listener on that view.
        createSwipListview();

        // The extras are read before loadData because loadData passes code to ChatManager.
        code = getActivity().getIntent().getStringExtra("code");
        name = getActivity().getIntent().getStringExtra("name");
        info = getActivity().getIntent().getStringExtra("info");
        // Only sends a request and returns nothing. The rows arrive later through
        // UpdateChatListViewEvent once the subscriber is registered in onStart.
        loadData();

        return view;
    }

    @Override
    public View getScrollableView() {
        // Gives the host the list view as this page's scrollable content.
        return mListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mNewChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Nested scrolling is switched off for the list so it does not take part in a parent's
        // nested scroll handling.
        ViewCompat.setNestedScrollingEnabled(mListView, false);
        // The adapter starts on the still-empty chatList together with the current tab type and
        // the workspace code. Every update handler later replaces its data through swapList.
        mAdapter = new ChatListAdapter(getActivity(), chatList, currentChatType, currentTargetId, code);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition comes back from the filtered data, and a null result is
                // ignored instead of opening a chat.
                Chat chat = (Chat) parent.getItemAtPosition(position);
                if (chat != null) {
                    ChatManager.showChat((BaseActivity) getActivity(), chat);
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Chooses which action the bottom sheet offers. A chat flagged as marked-unread,
                // or one with a positive unread count, gets setMarkRead(true); a count of 0 gets
                // setMarkRead(false). For example, a count of 3 gives true. A negative count sets
                // nothing, so the dialog keeps its own default.
                Chat chat = (Chat) parent.getItemAtPosition(position);
                String chatId = chat.getId();
                MarkReadBottomSheetDialog dialog = new MarkReadBottomSheetDialog();
                dialog.setChatId(chatId);
                if (chat.isMarkUnread()) {
                    dialog.setMarkRead(true);
                } else {
                    if (chat.getUnReadCount() == 0) {
                        dialog.setMarkRead(false);
                    } else if (chat.getUnReadCount() > 0) {
                        dialog.setMarkRead(true);
                    }
                }
                // Shown through the child fragment manager, so the sheet belongs to this fragment
                // rather than to the activity.
                dialog.show(getChildFragmentManager(), "dialog_frm");
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh sends the same request as the first load. The spinner is stopped
                // only in handleUpdateChatListView, when the new list arrives.
                loadData();
            }
        });
        mShowGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Both tabs close the search view, store the new type, push it to the adapter and
                // filter with an empty query. Only the type rule applies afterwards, and any
                // search text is dropped.
                switch (i) {
                    case R.id.chat_list_all:
                        currentChatType = R.string.all;
                        closeSearch();
                        mAdapter.setCurrentConversationType(currentChatType);
                        mAdapter.getFilter().filter("");
                        break;
                    case R.id.chat_list_group:
                        closeSearch();
                        currentChatType = R.string.group;
                        mAdapter.setCurrentConversationType(currentChatType);
                        mAdapter.getFilter().filter("");
                        break;
                }
            }
        });


        // Sets the first badge from ChatManager's unread total. A missing ChatManager instance or
        // a total of 0 both send the zero action.
        if (ChatManager.getInstance() != null && ChatManager.getInstance().getUnreadCount() > 0) {
            setTabNotificationCount(ChatManager.getInstance().getUnreadCount());
        } else {
            setTabNotificationCount(0);
        }
        mEmptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onFABClick() {
        // The floating button opens the create-conversation page for this workspace, passing the
        // three intent extras exactly as they were read.
        ViewManager.getInstance().showWorkspacePage(CreateConversationWorkspaceActivity.class, code, name, info);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means list events reach this fragment
        // only while it is started.
        AppBusManager.instance().register(updateChatListViewSubscriber);
        AppBusManager.instance().register(workspaceInfoSubscriber);
    }

    @Override
    public void onStop() {
        AppBusManager.getInstance().unregister(updateChatListViewSubscriber);
        AppBusManager.getInstance().unregister(workspaceInfoSubscriber);
        // The search view is closed on stop so that it is not left open with a query the list no
        // longer reflects.
        closeSearch();
        super.onStop();
    }

    private void loadData() {
        // Asks for this workspace's chats using code, which may be null when the intent had no
        // "code" extra.
        ChatManager.getInstance().listChatListWS(code);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new LoadChatListOperation fires on every resume. The fragment does not read its result
        // here; changes reach the list only through the subscriber handlers.
        LoadChatListOperation loadChatListOperation = new LoadChatListOperation();
        loadChatListOperation.fire();


    }

    /**
     * Sets up the swipe menus. Each row's view type from ChatListAdapter.getItemViewType picks
     * which buttons it gets: 0 gets info, call out and delete; 1 gets info, free call, call out
     * and delete; 2 gets delete only. The click listener below maps button indexes by this same
     * order, so adding or reordering items here means changing both places together.
     */
    private void createSwipListview() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // View type 3, used for system chats and other unhandled rows, matches no case, so
                // those rows get an empty menu.
                switch (menu.getViewType()) {
                    case 0:
                        menuWithNonVT(menu);
                        break;
                    case 1:
                        menuWitchVT(menu);
                        break;
                    case 2:
                        menuWithGroup(menu);
                        break;
                }


            }

            // Adds four buttons whose click indexes are 0 info, 1 free call, 2 call out and 3
            // delete.
            private void menuWitchVT(SwipeMenu menu) {
                SwipeMenuItem itemInfo = new SwipeMenuItem(
                        getContext());
                itemInfo.setBackground(R.color.bg_swip_info);
                // Each button is 75dp wide, converted to pixels for the current screen density by
                // dp2px.
                itemInfo.setWidth(dp2px(75));
                itemInfo.setIcon(R.drawable.ic_swip_info);
                itemInfo.setTitle(getString(R.string.swip_info));

                itemInfo.setTitleColor(Color.WHITE);
                itemInfo.setTitleSize(11);

                menu.addMenuItem(itemInfo);

                SwipeMenuItem itemCallfree = new SwipeMenuItem(
                        getContext());
                itemCallfree
                        .setBackground(R.color.bg_swip_call_free);
                itemCallfree.setWidth(dp2px(75));
                itemCallfree.setIcon(R.drawable.ic_swip_call_free);
                itemCallfree.setTitle(getString(R.string.swip_call_free));
                itemCallfree.setTitleColor(Color.WHITE);
                itemCallfree.setTitleSize(11);
                menu.addMenuItem(itemCallfree);

                SwipeMenuItem itemCallout = new SwipeMenuItem(
                        getContext());
                itemCallout.setBackground(R.color.bg_swip_call_out);
                itemCallout.setWidth(dp2px(75));

                itemCallout.setTitle(getString(R.string.swip_call_out));
                itemCallout.setIcon(R.drawable.ic_swip_call_out);
                itemCallout.setTitleSize(11);
                itemCallout.setTitleColor(Color.WHITE);
                menu.addMenuItem(itemCallout);


                SwipeMenuItem itemDel = new SwipeMenuItem(
                        getContext());
                itemDel.setBackground(R.color.bg_swip_delete);
                itemDel.setWidth(dp2px(75));
                itemDel.setIcon(R.drawable.ic_swip_delete);
                itemDel.setTitle(getString(R.string.swip_delete));

                itemDel.setTitleColor(Color.WHITE);
                itemDel.setTitleSize(11);
                menu.addMenuItem(itemDel);


            }

            // Adds three buttons whose click indexes are 0 info, 1 call out and 2 delete.
            private void menuWithNonVT(SwipeMenu menu) {
                SwipeMenuItem itemInfo = new SwipeMenuItem(
                        getContext());
                itemInfo.setBackground(R.color.bg_swip_info);
                itemInfo.setWidth(dp2px(75));
                itemInfo.setIcon(R.drawable.ic_swip_info);
                itemInfo.setTitle(getString(R.string.swip_info));
                itemInfo.setTitleColor(Color.WHITE);
                itemInfo.setTitleSize(11);
                menu.addMenuItem(itemInfo);


                SwipeMenuItem itemCallout = new SwipeMenuItem(
                        getContext());
                itemCallout.setBackground(R.color.bg_swip_call_out);
                itemCallout.setWidth(dp2px(75));
                itemCallout.setTitle(getString(R.string.swip_call_out));
                itemCallout.setIcon(R.drawable.ic_swip_call_out);
                itemCallout.setTitleSize(11);
                itemCallout.setTitleColor(Color.WHITE);
                menu.addMenuItem(itemCallout);


                SwipeMenuItem itemDel = new SwipeMenuItem(
                        getContext());
                itemDel.setBackground(R.color.bg_swip_delete);
                itemDel.setWidth(dp2px(75));
                itemDel.setIcon(R.drawable.ic_swip_delete);
                itemDel.setTitle(getString(R.string.swip_delete));

                itemDel.setTitleColor(Color.WHITE);
                itemDel.setTitleSize(11);
                menu.addMenuItem(itemDel);
            }

            // Adds only delete, which arrives in the click listener as index 0.
            private void menuWithGroup(SwipeMenu menu) {
                SwipeMenuItem itemDel = new SwipeMenuItem(
                        getContext());
                itemDel.setBackground(R.color.bg_swip_delete);
                itemDel.setWidth(dp2px(75));
                itemDel.setIcon(R.drawable.ic_swip_delete);
                itemDel.setTitle(getString(R.string.swip_delete));

                itemDel.setTitleColor(Color.WHITE);
                itemDel.setTitleSize(11);
                menu.addMenuItem(itemDel);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);

        // listener item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Looks up the chat by position in the adapter's current, possibly filtered, data.
                // That is the same set the swiped row was drawn from.
                final Chat chat = (Chat) mAdapter.getItem(position);

                // Each branch decodes index using the button order that the matching creator
                // method used for this view type.
                if (menu.getViewType() == 0) {
                    switch (index) {
                        case 0: //Thong Tin

                            // Opens contact details using the id of the first member of the chat.
                            if (chat.getMembers().get(0) != null) {
                                ViewManager.getInstance().showPage(ContactDetailActivity.class, chat.getMembers().get(0).getId());
                            }
                            break;
                        case 1: //Goi ra

                            // On API 23 and above the call goes ahead only if audio recording and
                            // both storage permissions are already granted. Otherwise the
                            // permissions are requested with request code 1, and this tap does not
                            // place the call. Below API 23 the call is made directly.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                if (checkIfAlreadyhavePermission()) {
                                    callOutType0(chat);
                                } else {
                                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                                }
                            } else {
                                callOutType0(chat);
                            }


                            break;
                        case 2: //delete
                            deleteChat(position);
                            break;
                    }
                } else if (menu.getViewType() == 1) {
                    switch (index) {
                        case 0: //Thong Tin
                            if (chat.getMembers().get(0) != null) {
                                ViewManager.getInstance().showPage(ContactDetailActivity.class, chat.getMembers().get(0).getId());
                            }
                            break;
                        case 1: //Goi mien phi

                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                if (checkIfAlreadyhavePermission()) {
                                    // A free call also passes the workspace code, unlike the
                                    // call-out paths.
                                    callFreeType1(chat,code);
                                } else {
                                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                                }
                            } else {
                                callFreeType1(chat,code);
                            }
                            break;
                        case 2: //Goi ra

                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                if (checkIfAlreadyhavePermission()) {
                                    callOutType1(chat);
                                } else {
                                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                                }
                            } else {
                                callOutType1(chat);
                            }

                            break;
                        case 3: //xoa
                            deleteChat(position);
                            break;
                    }
                } else if (menu.getViewType() == 2) {
                    switch (index) {
                        case 0:
                            deleteChat(position);
                            break;
                    }
                } else {
                    // Reached for view type 3 rows, whose menu has no buttons, and for any other
                    // type.
                    AppLog.tagApp().detailError("NON OPTION");
                }
                return false;
            }
        });

        // Sets a bounce interpolator for the animation that runs when an open swipe menu closes.
        mListView.setCloseInterpolator(new BounceInterpolator());

    }

    /**
     * Returns true only when all three permissions, recording audio and reading and writing
     * external storage, are granted. One missing grant is enough to give false.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        int result1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the chat's contact number, or the first member's number when that is empty. The callee
     * is passed twice: once raw and once with a "+" prefix, so "123" also becomes "+123". If
     * ChatManager holds any temporary phones, a dialog lets the user either call normally or pick
     * a temporary number as the outgoing line. Otherwise the call goes out at once.
     */
    private void callOutType0(final Chat chat) {
        final String toTel;
        if (StringUtils.isEmpty(chat.getContactTel())) {
            toTel = chat.getMembers().get(0).getTel();
        } else {
            toTel = chat.getContactTel();
        }

        if (ChatManager.getInstance().getTempPhoneHashMap().size() > 0) {
            // The title argument is an empty string and the second argument is false. Cancelling
            // the dialog places no call.
            TempPhoneSelectDialog.init("", false, new TempPhoneSelectDialog.OnSelectDialogAction() {
                @Override
                public void onSelectZoota() {
                    CallManager.getInstance().callOut(toTel, "+" + toTel, getFragmentManager());
                }

                @Override
                public void onSelectTemp(TempPhone tempPhone) {
                    // The chosen temporary phone's number is added as an extra argument, the
                    // calling line for this call.
                    CallManager.getInstance().callOut(toTel, "+" + toTel, tempPhone.getNumber(), getFragmentManager());
                }

                @Override
                public void onCancel() {

                }
            }).show(getFragmentManager(), "temp phone selector");
        } else {
            CallManager.getInstance().callOut(toTel, "+" + toTel, getFragmentManager());
        }
    }

    /**
     * Returns without calling when ViewManager has no instance. The number is chosen the same way
     * as for call-outs, but no temporary-phone choice is offered. The workspace code goes along
     * with the call.
     */
    private void callFreeType1(Chat chat,String workspaceCode) {
        if (ViewManager.getInstance() == null) {
            return;
        }

        final String tel;
        if (StringUtils.isEmpty(chat.getContactTel())) {
            tel = chat.getMembers().get(0).getTel();
        } else {
            tel = chat.getContactTel();
        }


        CallManager.getInstance().callFree(tel, "+" + tel, workspaceCode, getFragmentManager());
    }

    /**
     * Uses the same number choice and temporary-phone dialog as callOutType0. The only difference
     * is the swipe menu layout it is reached from.
     */
    private void callOutType1(Chat chat) {
        final String toTel;
        if (StringUtils.isEmpty(chat.getContactTel())) {
            toTel = chat.getMembers().get(0).getTel();
        } else {
            toTel = chat.getContactTel();
        }

        if (ChatManager.getInstance().getTempPhoneHashMap().size() > 0) {
            TempPhoneSelectDialog.init("", false, new TempPhoneSelectDialog.OnSelectDialogAction() {
                @Override
                public void onSelectZoota() {
                    CallManager.getInstance().callOut(toTel, "+" + toTel, getFragmentManager());
                }

                @Override
                public void onSelectTemp(TempPhone tempPhone) {
                    CallManager.getInstance().callOut(toTel, "+" + toTel, tempPhone.getNumber(), getFragmentManager());
                }

                @Override
                public void onCancel() {

                }
            }).show(getFragmentManager(), "temp phone selector");
        } else {
            CallManager.getInstance().callOut(toTel, "+" + toTel, getFragmentManager());
        }
    }


    /**
     * Asks for confirmation before deleting. On accept, it starts a DeleteConversationOperation
     * for the chat's id behind a progress dialog, and cancelling that dialog stops the operation.
     * Nothing is deleted when no chat is found at the position or when the user declines.
     */
    private void deleteChat(int position) {
        final Chat chat = (Chat) mAdapter.getItem(position);
        if (chat == null) {
            return;
        }
        AskConfirmDialog.init(getString(R.string.chat_delete_confirm),
                new OnConfirmDialogAction() {
                    @Override
                    public void onAccept() {
                        // Assigned before the progress dialog is shown, so the cancel listener
                        // stops this operation and not an earlier one.
                        deleteConversationOperation = new DeleteConversationOperation(chat.getId());
                        showProgressDialog(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialoginterface) {
                                if (deleteConversationOperation != null) {
                                    deleteConversationOperation.stop();
                                }
                            }
                        });
                        // Fired only after the progress dialog and its cancel hook are in place.
                        deleteConversationOperation.fire();
                    }

                    @Override
                    public void onCancel() {

                    }
                }
        ).show(getFragmentManager(), getString(vn.briveren.ott.R.string.delete));
    }

    /**
     * Converts density-independent pixels to pixels for the current display and truncates the
     * result. For example, 75dp at density 2.0 is 150px, and at density 1.5 it is 112px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }


    /**
     * Puts the radio group back on the button for currentChatType and refilters with an empty
     * query. Every update handler calls this, so any typed search is cleared whenever the data
     * changes. Both steps are skipped when the views or the adapter do not exist yet.
     */
    public void exitSearch() {
        if (mShowGroup != null) {
            if (currentChatType == R.string.all) {
                mShowGroup.check(R.id.chat_list_all);
            } else if (currentChatType == R.string.group) {
                mShowGroup.check(R.id.chat_list_group);
            }
        }

        if (mAdapter != null) {
            mAdapter.setCurrentConversationType(currentChatType);
            mAdapter.getFilter().filter("");
        }
    }


    /**
     * Filters within the current tab type by a case-insensitive substring of the chat name.
     */
    public void search(String string) {
        if (mAdapter != null) {
            mAdapter.setCurrentConversationType(currentChatType);
            mAdapter.getFilter().filter(string);
        }
    }

    /**
     * Sends action 1 with the count when the count is non-zero, and action 2 when it is zero. Both
     * carry arg1 0 and arg2 set to the count, and both go to mActionListener from the base class.
     */
    public void setTabNotificationCount(int count) {
        if (count != 0) {
            BaseActionFragment.ActionMessage message = new BaseActionFragment.ActionMessage(1);
            message.arg1 = 0;
            message.arg2 = count;
            mActionListener.doAction(message);
        } else {
            BaseActionFragment.ActionMessage message = new BaseActionFragment.ActionMessage(2);
            message.arg1 = 0;
            message.arg2 = count;
            mActionListener.doAction(message);
        }
    }

    private void closeSearch() {
        // The search view is closed only when the host is a HomeActivity; any other host leaves it
        // untouched.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).closeSearchView();
        }
    }

    /**
     * Caches the views of one row. binding stores it as the row's tag the first time the row is
     * bound and reuses it after that. It also holds the last position the row was bound to.
     */
    public static class ChatViewHolder {
        private int position;
        private WalaImageView userAvatar;
        private TextView displayName;
        private TextView timeStamp;
        private EmoticonTextView lastMessage;
        private TextView newMessageCount;

        private ImageView systemAvatar;
        private ImageView pinned;
    }

    /**
     * Adapts a ChatList through the base class's originalList and filterList. It filters by the
     * tab type and by a name query, and it maps chats to four row view types, which also choose
     * the swipe menus.
     */
    public static class ChatListAdapter extends WalaBaseAdapter<ChatList> {

        private int currentConversationType;
        private Context context = null;
        private String workspaceCode = null;

        /**
         * The currentGesture argument is stored as the conversation type used by the filter.
         */
        public ChatListAdapter(Context context, ChatList chatList, int currentGesture, long currentTargetId, String workspaceCode) {
            super(context, chatList);
            this.currentConversationType = currentGesture;
            this.context = context;
            this.workspaceCode = workspaceCode;
        }

        /**
         * Invalidates the data set, which tells the list view to drop its current data.
         */
        public void swapSelectedDataSource() {
            this.notifyDataSetInvalidated();
        }

        /**
         * Points both the source list and the shown list at the same object. Until a filter result
         * is published, the rows are the whole swapped-in list in its own order.
         */
        public void swapList(ChatList chatList) {
            originalList = chatList;
            filterList = chatList;
            notifyDataSetChanged();
        }

        /**
         * System-role chats give 3. Group chats and hidden peer chats give 2. Other peer chats
         * give 1 when the first member's isViettalk_user flag is set, and 0 otherwise. If the
         * first member cannot be read, the error is logged and 3 is returned. Any other chat type
         * also gives 3. For example, a visible peer chat whose member flag is false gives 0, so
         * its row gets the three-button menu.
         */
        @Override
        public int getItemViewType(int position) {
            Chat chat = (Chat) getItem(position);
            if (chat.getRole() == Chat.Role.SYSTEM) {
                return 3;
            } else {

                if (chat.getType() == Chat.Type.GROUP) {
                    return 2;
                } else if (chat.getType() == Chat.Type.PEER) {
                    if (chat.isHideChat())
                        return 2;

                    boolean isViettalk = false;
                    try {
                        isViettalk = chat.getMembers().get(0).isViettalk_user();
                    } catch (Exception e) {
                        AppLog.tagApp().detailError("ERROR: " + chat.getName());
                        return 3;
                    }

                    if (isViettalk) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    return 3;
                }

            }

        }

        @Override
        public int getViewTypeCount() {
            // Must stay at 4 so that each value 0 to 3 from getItemViewType is a valid type for
            // recycling rows.
            return 4;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.chat_list_item, parent, false);
            }
            Chat chat = (Chat) getItem(position);
            WorkspaceHomeFragment.binding(view, position, chat);

            if (chat.selected == true) {
                view.setBackgroundResource(R.drawable.bg_list_item_highlight);
            } else {
                view.setBackgroundResource(R.drawable.bg_list_item);
            }
            return view;
        }

        public void setCurrentConversationType(int currentConversationType) {
            this.currentConversationType = currentConversationType;
        }

        @Override
        public ChatFilter getBaseFilter() {
            return new ChatFilter(context);
        }

        private class ChatFilter extends BaseFilter {

            private Context context = null;

            public ChatFilter(Context context) {
                super();
                this.context = context;
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                if (context == null || constraint == null) {
                    AppLog.tagApp().detailError("can not filter with null param");
                    return null;
                }
                final String query = constraint.toString();

                FilterResults results = new FilterResults();
                ArrayList<Chat> copyList = new ArrayList<>();
                // Iterates over a copy of the source values, not the live originalList.
                copyList.addAll(originalList.getValueCollection());

                /* lọc theo conversationType: */
                ChatList conversationFilter = new ChatList();
                // On the all tab, the only rule is that a chat must have a last message; chats
                // without one never appear.
                if (currentConversationType == R.string.all) {
                    for (int i = 0; i < copyList.size(); i++) {

                        if (copyList.get(i).getLastMessage() != null) {
                            conversationFilter.insertOrUpdateWithoutEvent(copyList.get(i));
                        }
                    }
                }

                // On the group tab, a chat must be a group and also have a last message.
                if (currentConversationType == R.string.group) {
                    for (int i = 0; i < copyList.size(); i++) {

                        if (copyList.get(i).getType() == Chat.Type.GROUP) {
                            if (copyList.get(i).getLastMessage() != null) {
                                conversationFilter.insertOrUpdateWithoutEvent(copyList.get(i));
                            }
                        }
                    }
                }

                /* sau khi đã lọc search string: */
                if (query.length() > 0) {
                    ChatList searchFilter = new ChatList();
                    for (int i = 0; i < conversationFilter.mapSize(); i++) {
                        // Chats with a null name are left out whenever the query is non-empty. For
                        // example, the query "Te" matches a chat named "team" because both sides
                        // are lowercased.
                        if (conversationFilter.get(i).getName() != null
                                && conversationFilter.get(i).getName().toLowerCase().contains(query.toLowerCase())) {
                            searchFilter.insertOrUpdateWithoutEvent(conversationFilter.get(i));
                        }
                    }
                    // Clears the type-filtered list before the name matches replace it.
                    conversationFilter.clearData();
                    conversationFilter = searchFilter;
                }
                // Sorting is skipped for zero or one chat, since the order cannot change.
                if (conversationFilter.mapSize() > 1) {
                    conversationFilter.sortWithTime();
                }

                results.values = conversationFilter;
                // The count is the size of the list being published, after both filter steps.
                results.count = conversationFilter.mapSize();

                return results;
            }
        }

        @Override
        public long getItemId(int i) {
            // Returns the position as the id, so ids change whenever filtering or sorting moves a
            // chat.
            return i;
        }
    }

    /**
     * Works out a row's last-message preview text and icon in the background and applies them to
     * the row on the main thread. The holder is held only through a SoftReference, so a holder
     * that has been collected is simply not updated. The results are passed between the two phases
     * through the message and resourceId fields.
     */
    private static class CheckPrivateConversation extends InAppTask<Object, Void, Boolean> {
        private SoftReference<ChatViewHolder> viewHolder;
        private final Chat chat;
        private final int position;
        private int resourceId = 0;
        private String message = "";
        private Context context;

        public CheckPrivateConversation(Context context, Chat chat, int position, ChatViewHolder holder) {
            this.context = context;
            this.chat = chat;
            this.position = position;
            this.viewHolder = new SoftReference<ChatViewHolder>(holder);
        }

        @Override
        protected Boolean doInBackground(Object... params) {


            if (chat.getLastMessage() != null) {
                if (chat.isPrivateChat()) {
                    message = "**** ***** *****";
                } else {
                    // Reached only for a call-type last message that has data; the data is cast to
                    // CallMessage here.
                    if (chat.getLastMessage().getType() == Message.Type.CALL && chat.getLastMessage().getData() != null) {

                        CallMessage callMessage = (CallMessage) chat.getLastMessage().getData();
                        // A call without a type stops the task early. The text stays empty and
                        // resourceId stays 0.
                        if (callMessage == null || callMessage.getType() == null) {
                            AppLog.tagApp().detailError("data or type null");
                            return false;
                        }
                        // For app-to-app calls the free-call icon and the incoming text are set
                        // first. If the current profile's id equals the caller, only the text
                        // changes to outgoing and the free-call icon stays. Otherwise, a duration
                        // of 0 or less means missed, and a positive duration means incoming. If
                        // there is no session profile, the defaults are kept and an error is
                        // logged.
                        if (callMessage.getType() == CallMessage.Type.A2A) {
                            resourceId = R.drawable.ic_msg_call_free;
                            message = context.getString(R.string.voip_call_in);
                            if (SessionManager.getInstance() != null && SessionManager.getInstance().getProfile() != null) {
                                if (SessionManager.getInstance().getProfile().getId().equals(callMessage.getCaller())) {

                                    message = context.getString(R.string.voip_call_out);
                                } else if (callMessage.getDuration() <= 0) {

                                    message = context.getString(R.string.voip_call_missed);
                                    resourceId = R.drawable.ic_msg_call_miss;
                                } else {
                                    message = context.getString(R.string.voip_call_in);
                                    resourceId = R.drawable.ic_msg_call_in;
                                }
                            } else {
                                AppLog.tagApp().detailError("null");
                            }
                        } else if (callMessage.getType() == CallMessage.Type.A2P) {
                            resourceId = R.drawable.ic_msg_call_out;
                            message = context.getString(R.string.call_out);
                        } else if (callMessage.getType() == CallMessage.Type.P2A) {
                            resourceId = R.drawable.ic_msg_call_in;
                            message = context.getString(R.string.voip_call_in);
                        } else if (callMessage.getType() == CallMessage.Type.GROUP) {
                            AppLog.tagApp().detailWarning("type group");
                            resourceId = R.drawable.ic_msg_call_in;
                            message = context.getString(R.string.voip_call_in);
                        } else if (callMessage.getDuration() == 0) {
                            resourceId = R.drawable.ic_msg_call_miss;
                            message = context.getString(R.string.voip_call_missed);
                        } else if (callMessage.getDuration() == -7505L) {
                            AppLog.tagApp().detailError("duration default - error");
                            resourceId = R.drawable.ic_msg_call_miss;
                            message = context.getString(R.string.voip_call_missed);
                        } else {
                            AppLog.tagApp().detailError("what type " + callMessage.getType());
                            resourceId = R.drawable.ic_msg_call_miss;
                            message = context.getString(R.string.voip_call_missed);
                        }


                    } else {
                        // Any non-call last message is shown using the message's own preview text.
                        message = chat.getLastMessage().getMessagePreview(context);
                    }
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean isPrivate) {
            super.onPostExecute(isPrivate);
            // If the soft reference was cleared, holder is null. The NullPointerException that
            // follows is caught and logged below, so the row is left as it was.
            ChatViewHolder holder = viewHolder.get();
            try {

                if (holder.lastMessage != null) {

                    // resourceId 0 removes any start icon left on this recycled row by an earlier
                    // bind.
                    holder.lastMessage.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);
                    holder.lastMessage.setText(message);
                }

                if (chat.getLastMessage() != null) {
                    // The timestamp is written only when the chat has a last message, and it is
                    // formatted for the chat list.
                    holder.timeStamp.setText(Utils.timeForChatList(context, chat.getLastMessage().getTime()));
                }
            } catch (Exception e) {
                AppLog.tagApp().e(e.toString());
            }
        }
    }

    /**
     * Fills one row from a chat. A chat with no last message makes its row GONE, though the row
     * still holds its position. The avatar comes from the chat's avatar URI when one is set.
     * Without one, a peer chat gets an avatar generated from its name, or from its number when the
     * name is empty; any other chat gets the default group image. The text preview is finished off
     * the main thread.
     */
    private static void binding(View view, int position, Chat chat) {
        // The holder is created once per inflated row and reused on every later bind of that row.
        ChatViewHolder holder = (ChatViewHolder) view.getTag();
        if (holder == null) {
            holder = new ChatViewHolder();
            view.setTag(holder);
            holder.userAvatar = (WalaImageView) view.findViewById(R.id.user_avatar);
            holder.displayName = (TextView) view.findViewById(R.id.user_name);
            holder.timeStamp = (TextView) view.findViewById(R.id.time_stamp);
            holder.lastMessage = (EmoticonTextView) view.findViewById(R.id.last_msg);
            holder.systemAvatar = (ImageView) view.findViewById(R.id.system_avatar);
            holder.pinned = (ImageView) view.findViewById(R.id.pinned);
            holder.newMessageCount = (TextView) view.findViewById(R.id.new_msg_count);
        }

        Message lastMessage = chat.getLastMessage();
        if (lastMessage == null) {
            view.setVisibility(View.GONE);

        } else {
            view.setVisibility(View.VISIBLE);
            holder.position = position;
            Context context = view.getContext();

            // The system avatar view is hidden on every bind.
            holder.systemAvatar.setVisibility(View.GONE);

            if (TextUtils.isEmpty(chat.getAvatar())) {
                if (chat.getType() == Chat.Type.PEER) {
                    if (!TextUtils.isEmpty(chat.getName())) {
                        holder.userAvatar.setImageDrawable(DrawableUtils.generalAvatarWithName(chat.getName()));
                    } else if (!TextUtils.isEmpty(chat.getContactTel())) {
                        holder.userAvatar.setImageDrawable(DrawableUtils.generalAvatarWithPhone(chat.getContactTel()));
                    }
                } else {
                    holder.userAvatar.setImageResource(R.drawable.ic_group_avatar_default);
                }
            } else {
                holder.userAvatar.setImageURI(chat.getAvatar());
            }

            // A chat marked unread shows the badge with no number. Otherwise the badge is shown
            // only for a positive unread count, and counts of 100 or more read "99+": 42 shows
            // "42", 150 shows "99+". The unread title style is applied only on API 23 and above,
            // so older devices keep the layout's style.
            if (chat.isMarkUnread()) {
                holder.newMessageCount.setVisibility(View.VISIBLE);
                holder.newMessageCount.setText("");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.displayName.setTextAppearance(R.style.AppTextTitleUnread);

                }
            } else {
                holder.newMessageCount.setVisibility((chat.getUnReadCount() > 0) ? View.VISIBLE : View.GONE); // for chat list, with each chat item
                holder.newMessageCount.setText(chat.getUnReadCount() >= 100 ? "99+" : String.valueOf(chat.getUnReadCount()));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.displayName.setTextAppearance((chat.getUnReadCount() > 0) ? R.style.AppTextTitleUnread : R.style.AppTextTitle);
                }
            }
            // The title falls back to the contact number when the chat name is empty.
            if (!TextUtils.isEmpty(chat.getName())) {
                holder.displayName.setText(chat.getName());
            } else {
                holder.displayName.setText(chat.getContactTel());
            }
            // Writes the chat's fields to the log at error level on every bind.
            AppLog.tagApp().e("CHAT NAME getName: " + chat.getName());
            AppLog.tagApp().e("CHAT NAME getId: " + chat.getId());
            AppLog.tagApp().e("CHAT NAME getType: " + chat.getType());
            AppLog.tagApp().e("CHAT NAME getAvatar: " + chat.getAvatar());
            AppLog.tagApp().e("CHAT NAME getTempPhone: " + chat.getTempPhone());
            AppLog.tagApp().e("CHAT NAME getContactId: " + chat.getContactId());
            AppLog.tagApp().e("CHAT NAME getContactTel: " + chat.getContactTel());
            AppLog.tagApp().e("CHAT NAME getJoinTime: " + chat.getJoinTime());
            AppLog.tagApp().e("CHAT NAME getLastMessage: " + chat.getLastMessage());
            AppLog.tagApp().e("=============================================================");

            // The background task works on a copy of the chat reloaded from the database by id,
            // not on the adapter's item.
            Chat chatReload = SqlDatabaseManager.getInstance().getChat(chat.getId());

            // Runs on the shared chat-thread executor of InAppTask.
            new CheckPrivateConversation(context, chatReload, position, holder).executeOnExecutor(InAppTask.CHAT_THREAD_EXECUTOR);

        }
    }

    //region Subscribe
    private UpdateViewSubscriber updateChatListViewSubscriber = new UpdateViewSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void handleUpdateChatListView(UpdateChatListViewEvent updateChatListViewEvent) {
            // Merges the event's map into chatList ordered by time. This is the only handler that
            // stops the pull-to-refresh spinner. Chats with a null workspace code are never shown.
            progressBar.setVisibility(View.GONE);
            chatList.insertOrUpdateWithSortViaTime(updateChatListViewEvent.getMap());
            clearChats();
            ArrayList<Chat> copyList = new ArrayList<>();
            copyList.addAll(chatList.getValueCollection());
            ChatList conversationFilter = new ChatList();
            for (int i = 0; i < copyList.size(); i++) {
                // The match ignores case, so a chat coded "ABC" appears in workspace "abc".
                if (copyList.get(i).getWorkSpaceCode() != null && copyList.get(i).getWorkSpaceCode().equalsIgnoreCase(code)) {
                    conversationFilter.insertOrUpdateWithoutEvent(copyList.get(i));
                }
            }
            mAdapter.swapList(conversationFilter);

            exitSearch();
            swipeRefreshLayout.setRefreshing(false);
            setTabNotificationCount(ChatManager.getInstance().getUnreadCount());
            if (mAdapter.getCount() > 0) {
                mEmptyLayout.setVisibility(View.GONE);
            } else {
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
        }


        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void handleUpdateChatView(UpdateChatViewEvent updateChatViewEvent) {
            progressBar.setVisibility(View.GONE);
            if (updateChatViewEvent.getChat() == null) {
                chatList.remove(updateChatViewEvent.getId());
            } else {
                chatList.update(updateChatViewEvent.getId(), updateChatViewEvent.getChat());
                chatList.sortWithTime();
            }
            clearChats();
            ArrayList<Chat> copyList = new ArrayList<>();
            copyList.addAll(chatList.getValueCollection());
            ChatList conversationFilter = new ChatList();
            for (int i = 0; i < copyList.size(); i++) {
                if (copyList.get(i).getWorkSpaceCode() != null && copyList.get(i).getWorkSpaceCode().equalsIgnoreCase(code)) {
                    conversationFilter.insertOrUpdateWithoutEvent(copyList.get(i));
                }
            }
            mAdapter.swapList(conversationFilter);

            exitSearch();
            setTabNotificationCount(ChatManager.getInstance().getUnreadCount());
            if (mAdapter.getCount() > 0) {
                mEmptyLayout.setVisibility(View.GONE);
            } else {
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void handleUpdateChatStatus(UpdateChatStatusEvent updateChatStatusEvent) {
            progressBar.setVisibility(View.GONE);
            for (UpdateChatStatusEvent.ChatStatus chatStatus : updateChatStatusEvent.getArrayList()) {
                Chat chat = chatList.get(chatStatus.getChatId());

                if (chat != null) {
                    chat.setOnline(chatStatus.isOnline());
                }
            }
            clearChats();
            ArrayList<Chat> copyList = new ArrayList<>();
            copyList.addAll(chatList.getValueCollection());
            ChatList conversationFilter = new ChatList();
            for (int i = 0; i < copyList.size(); i++) {
                if (copyList.get(i).getWorkSpaceCode() != null && copyList.get(i).getWorkSpaceCode().equalsIgnoreCase(code)) {
                    conversationFilter.insertOrUpdateWithoutEvent(copyList.get(i));
                }
            }
            mAdapter.swapList(conversationFilter);

            exitSearch();
            setTabNotificationCount(ChatManager.getInstance().getUnreadCount());
            if (mAdapter.getCount() > 0) {
                mEmptyLayout.setVisibility(View.GONE);
            } else {
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
        }


        @Override
        public void handleUpdateChatDeleteView(DeleteChatEvent deleteChatEvent) {
            showSnackBar(R.string.delete_chat_sucess);
        }

        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void handleUpdateContactView(UpdateContactEvent updateContactEvent) {
            AppLog.tagApp().e("UPDATE CONTACT: ChatListFragment");
            updateContactEvent.getContact();

        }
    };

    WorkspaceInfoSubscriber workspaceInfoSubscriber = new WorkspaceInfoSubscriber() {
        @Override
        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        public void onHandleWorkspaceInfo(WorkspaceInfoEvent workspaceInfoEvent) {
        }
    };
    //endregion

    private void clearChats() {
        // Walks backwards because each removal shifts later indexes down. A forward loop would
        // skip the chat that follows each removed one.
        for (int i = chatList.mapSize() - 1; i >= 0; i--) {
            if (chatList.get(i).getLastMessage() == null) {
                chatList.remove(chatList.get(i).getId());
            }
        }
    }
}
