package vn.briveren.ott.view.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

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
import vn.briveren.ott.pubsub.subscriber.UpdateViewSubscriber;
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
import vn.briveren.ott.view.activity.CreateConversationActivity;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.briveren.ott.view.activity.contact.ContactDetailActivity;
import vn.jalvaro.core.move.asynchronous.InAppTask;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.WalaBaseAdapter;
import vn.jalvaro.core.move.utilities.DrawableUtils;
import vn.jalvaro.core.move.utilities.StringUtils;

public class ChatListFragment extends HomeFragment  {

    private ChatListAdapter mAdapter;
    private SwipeMenuListView mListView;
    private RadioGroup mShowGroup;
    private View mEmptyLayout;
    private ImageView mNewChat;
    /**
     * Holds a string resource id used only as a tab key, R.string.all or R.string.group, not a
     * view id.
     */
    private int currentChatType = R.string.all;
    private long currentTargetId = -1;
    private ChatList chatList = new ChatList();
    private DeleteConversationOperation deleteConversationOperation = null;
    private CallSelectedDialog callSelectedDialog = null;

    private SwipeRefreshLayout swipeRefreshLayout;

    private ProgressBar progressBar;

    public static ChatListFragment newInstance() {
        return new ChatListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.chat_list, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_refresh_layout);

        mListView = (SwipeMenuListView) contentView.findViewById(R.id.chat_list);
        mEmptyLayout = contentView.findViewById(R.id.chat_list_empty);
        mNewChat = (ImageView) contentView.findViewById(R.id.chat_list_empty_icon);
        mShowGroup = (RadioGroup) contentView.findViewById(R.id.show_group);

        progressBar = (ProgressBar) contentView.findViewById(R.id.pb_chat_list);
        createSwipListview();

        return contentView;
    }

    @Override
    public View getScrollableView() {
        return mListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mNewChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ViewCompat.setNestedScrollingEnabled(mListView, false);
        mAdapter = new ChatListAdapter(getActivity(), chatList, currentChatType, currentTargetId);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Chat chat = (Chat) adapterView.getItemAtPosition(position);
                if (chat != null) {
                    ChatManager.showChat((BaseActivity) getActivity(), chat);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                final Chat chat = (Chat) adapterView.getItemAtPosition(position);
                String chatId = chat.getId();
                MarkReadBottomSheetDialog markReadBottomSheetDialog = new MarkReadBottomSheetDialog();
                markReadBottomSheetDialog.setChatId(chatId);
                // The sheet offers mark read when the chat is marked unread or has unread
                // messages, and mark unread when the count is zero. A negative count matches no
                // branch, so setMarkRead is never called for it.
                if(chat.isMarkUnread()){
                    markReadBottomSheetDialog.setMarkRead(true);
                }
                else if(chat.getUnReadCount() == 0){
                    markReadBottomSheetDialog.setMarkRead(false);
                }
                else if(chat.getUnReadCount() > 0){
                    markReadBottomSheetDialog.setMarkRead(true);
                }
                markReadBottomSheetDialog.show(getChildFragmentManager(), "dialog_frm");
                return true;
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        // Switching tabs closes any open search, then refilters with an empty key, so search text
        // does not carry over to the other tab.
        mShowGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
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

        // When ChatManager has no instance, this falls back to a zero count, which sends the
        // clear-badge action.
        if (ChatManager.getInstance() != null && ChatManager.getInstance().getUnreadCount() > 0) {
            setTabNotificationCount(ChatManager.getInstance().getUnreadCount());
        } else {
            setTabNotificationCount(0);
        }

        mEmptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onFABClick() {
        ViewManager.getInstance().showPage(CreateConversationActivity.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so the subscriber only touches the
        // views between those two calls.
        AppBusManager.instance().register(updateChatListViewSubscriber);
    }

    @Override
    public void onStop() {
        AppBusManager.getInstance().unregister(updateChatListViewSubscriber);
        closeSearch();
        super.onStop();
    }

    private void loadData() {
        ChatManager.getInstance().listChatList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh load fires on every resume. This is separate from the pull-to-refresh path in
        // loadData.
        LoadChatListOperation listOperation = new LoadChatListOperation();
        listOperation.fire();
    }

    private void createSwipListview() {

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // Type 3 has no case here, so system and unclassified rows get a swipe menu with
                // no items.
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

            // The order in which items are added fixes the indexes that onMenuItemClick sees for
            // view type 1: 0 info, 1 free call, 2 call out, 3 delete.
            private void menuWitchVT(SwipeMenu menu) {
                // create "info" item
                SwipeMenuItem infoItem = new SwipeMenuItem(
                        getContext());
                infoItem.setBackground(R.color.bg_swip_info);
                // set item width
                infoItem.setWidth(dp2px(75));
                // set item icon
                infoItem.setIcon(R.drawable.ic_swip_info);
                // set item title
                infoItem.setTitle(getString(R.string.swip_info));
                // set item title color
                infoItem.setTitleColor(Color.WHITE);
                // set item title font size
                infoItem.setTitleSize(11);
                // add to menu
                menu.addMenuItem(infoItem);

                // create "call free" item
                SwipeMenuItem callFreeItem = new SwipeMenuItem(
                        getContext());
                callFreeItem.setBackground(R.color.bg_swip_call_free);
                // set item width
                callFreeItem.setWidth(dp2px(75));
                // set a icon
                callFreeItem.setIcon(R.drawable.ic_swip_call_free);
                // set item title
                callFreeItem.setTitle(getString(R.string.swip_call_free));
                // set item title color
                callFreeItem.setTitleColor(Color.WHITE);
                // set item title font size
                callFreeItem.setTitleSize(11);
                // add to menu
                menu.addMenuItem(callFreeItem);

                // create "call out" item
                SwipeMenuItem callOutItem = new SwipeMenuItem(
                        getContext());
                callOutItem.setBackground(R.color.bg_swip_call_out);
                // set item width
                callOutItem.setWidth(dp2px(75));
                // set item title
                callOutItem.setTitle(getString(R.string.swip_call_out));
                // set a icon
                callOutItem.setIcon(R.drawable.ic_swip_call_out);
                // set item title font size
                callOutItem.setTitleSize(11);
                // set item title font color
                callOutItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(callOutItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getContext());
                // set item background
                deleteItem.setBackground(R.color.bg_swip_delete);
                // set item width
                deleteItem.setWidth(dp2px(75));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_swip_delete);
                // set item title
                deleteItem.setTitle(getString(R.string.swip_delete));
                // set item title color
                deleteItem.setTitleColor(Color.WHITE);
                // set item title font size
                deleteItem.setTitleSize(11);
                // add to menu
                menu.addMenuItem(deleteItem);
            }

            // The order in which items are added fixes the indexes for view type 0: 0 info, 1 call
            // out, 2 delete.
            private void menuWithNonVT(SwipeMenu menu) {

                // create "info" item
                SwipeMenuItem infoItem = new SwipeMenuItem(
                        getContext());
                infoItem.setBackground(R.color.bg_swip_info);
                // set item width
                infoItem.setWidth(dp2px(75));
                // set item icon
                infoItem.setIcon(R.drawable.ic_swip_info);
                // set item title
                infoItem.setTitle(getString(R.string.swip_info));
                // set item title color
                infoItem.setTitleColor(Color.WHITE);
                // set item title font size
                infoItem.setTitleSize(11);
                // add to menu
                menu.addMenuItem(infoItem);

                // create "call out" item
                SwipeMenuItem callOutItem = new SwipeMenuItem(
                        getContext());
                callOutItem.setBackground(R.color.bg_swip_call_out);
                // set item width
                callOutItem.setWidth(dp2px(75));
                // set item title
                callOutItem.setTitle(getString(R.string.swip_call_out));
                // set a icon
                callOutItem.setIcon(R.drawable.ic_swip_call_out);
                // set item title font size
                callOutItem.setTitleSize(11);
                // set item title font color
                callOutItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(callOutItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getContext());
                // set item background
                deleteItem.setBackground(R.color.bg_swip_delete);
                // set item width
                deleteItem.setWidth(dp2px(75));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_swip_delete);
                // set item title
                deleteItem.setTitle(getString(R.string.swip_delete));
                // set item title color
                deleteItem.setTitleColor(Color.WHITE);
                // set item title font size
                deleteItem.setTitleSize(11);
                // add to menu
                menu.addMenuItem(deleteItem);
            }

            // This is the only item, so delete is index 0 for view type 2. Hidden peer chats also
            // use this menu.
            private void menuWithGroup(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getContext());
                // set item background
                deleteItem.setBackground(R.color.bg_swip_delete);
                // set item width
                deleteItem.setWidth(dp2px(75));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_swip_delete);
                // set item title
                deleteItem.setTitle(getString(R.string.swip_delete));
                // set item title color
                deleteItem.setTitleColor(Color.WHITE);
                // set item title font size
                deleteItem.setTitleSize(11);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // position is an adapter position, so the chat comes from the filtered list
                // currently on screen.
                final Chat chat = (Chat) mAdapter.getItem(position);

                // index is the item's place in the menu that the creator above built for this view
                // type. These cases must follow the same order.
                if (menu.getViewType() == 0) { //non-VT chat
                    switch (index) {
                        case 0:
                            //Intent member info page
                            if (chat.getMembers().get(0) != null) {
                                ViewManager.getInstance().showPage(
                                        ContactDetailActivity.class, chat.getMembers().get(0).getId());
                            }
                            break;
                        case 1:
                            // On API 23 and above, all three permissions checked in
                            // checkIfAlreadyhavePermission must be granted at runtime. If any is
                            // missing, they are requested with request code 1 and this tap places
                            // no call.
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (checkIfAlreadyhavePermission()) {
                                    callOutType0(chat);
                                } else {
                                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                                }
                            } else {
                                callOutType0(chat);
                            }
                            break;
                        case 2:
                            deleteChat(position);
                            break;
                    }
                } else if (menu.getViewType() == 1) {//VT chat
                    switch (index) {
                        case 0:
                            //Intent member info page
                            if (chat.getMembers().get(0) != null) {
                                ViewManager.getInstance().showPage(
                                        ContactDetailActivity.class, chat.getMembers().get(0).getId());
                            }

                            break;
                        case 1:

                            if (Build.VERSION.SDK_INT >= 23) {
                                if (checkIfAlreadyhavePermission()) {
                                    callFreeType1(chat);
                                } else {
                                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                                }
                            } else {
                                callFreeType1(chat);
                            }
                            break;
                        case 2:
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (checkIfAlreadyhavePermission()) {
                                    callOutType1(chat);
                                } else {
                                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                                }
                            } else {
                                callOutType1(chat);
                            }
                            break;
                        case 3:
                            deleteChat(position);
                            break;
                    }
                } else if (menu.getViewType() == 2) {// Group chat
                    switch (index) {
                        case 0: // delete
                            deleteChat(position);
                            break;
                    }
                } else {
                    AppLog.tagApp().detailError("NON OPTION");
                }

                // false : close the menu; true : not close the menu
                return false;
            }
        });

        // other setting
        mListView.setCloseInterpolator(new BounceInterpolator());
    }

    /**
     * True only when the microphone permission and both storage permissions are granted. A single
     * missing one is enough to trigger the request.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
        int result1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Dials the chat's contact number, falling back to the first member's number when that is
     * empty. The second argument is the same digits with a "+" prepended, e.g. "12345" becomes
     * "+12345".
     */
    private void callOutType0(final Chat chat) {
        String number;

        //phone number
        if (StringUtils.isEmpty(chat.getContactTel())) {
            number = chat.getMembers().get(0).getTel();
        } else {
            number = chat.getContactTel();
        }

        final String tel = number ;

        // With at least one temp phone available, the user picks the outgoing line first. With
        // none, callOut runs straight away without a temp number.
        HashMap<String , TempPhone> hashMap = ChatManager.getInstance().getTempPhoneHashMap();
        if (hashMap.size() > 0){
            TempPhoneSelectDialog tempPhoneSelectDialog = TempPhoneSelectDialog.init("" , false, new TempPhoneSelectDialog.OnSelectDialogAction() {
                @Override
                public void onSelectZoota() {
                    CallManager.getInstance().callOut(tel,"+"+tel, getFragmentManager());
                }

                @Override
                public void onSelectTemp(TempPhone tempPhone) {
                    CallManager.getInstance().callOut(tel,"+"+tel, tempPhone.getNumber(), getFragmentManager());
                }

                // Cancelling the selector places no call.
                @Override
                public void onCancel() {

                }

            });

            tempPhoneSelectDialog.show(getFragmentManager(), "temp phone selector");

        }else {
            CallManager.getInstance().callOut(tel,"+"+tel, getFragmentManager());
        }

    }

    /**
     * Uses the same number lookup as callOutType0 but always places a free call, with no temp
     * phone choice. Nothing happens when ViewManager has no instance.
     */
    private void callFreeType1(Chat chat) {
        if (ViewManager.getInstance() != null) {
            String number;

            //phone number
            if (StringUtils.isEmpty(chat.getContactTel())) {
                number = chat.getMembers().get(0).getTel();
            } else {
                number = chat.getContactTel();
            }

            CallManager.getInstance().callFree(number ,"+"+number, getFragmentManager());

        }
    }

    /**
     * Same flow as callOutType0, used for the call out item at index 2 of the VT menu.
     */
    private void callOutType1(final Chat chat) {
        String number;

        //phone number
        if (StringUtils.isEmpty(chat.getContactTel())) {
            number = chat.getMembers().get(0).getTel();
        } else {
            number = chat.getContactTel();
        }
        final String tel = number;

        HashMap<String , TempPhone> hashMap = ChatManager.getInstance().getTempPhoneHashMap();
        if (hashMap.size() > 0){
            TempPhoneSelectDialog tempPhoneSelectDialog = TempPhoneSelectDialog.init("" , false, new TempPhoneSelectDialog.OnSelectDialogAction() {
                @Override
                public void onSelectZoota() {
                    CallManager.getInstance().callOut(tel,"+"+tel, getFragmentManager());
                }

                @Override
                public void onSelectTemp(TempPhone tempPhone) {

                    CallManager.getInstance().callOut(tel,"+"+tel, tempPhone.getNumber(), getFragmentManager());
                }

                @Override
                public void onCancel() {

                }

            });

            tempPhoneSelectDialog.show(getFragmentManager(), "temp phone selector");

        }else {
            CallManager.getInstance().callOut(tel,"+"+tel, getFragmentManager());
        }
    }

    /**
     * Re-reads the chat by adapter position and returns quietly if it is null. The conversation is
     * deleted only after the user accepts the confirm dialog.
     */
    private void deleteChat(int position) {

        final Chat chat = (Chat) mAdapter.getItem(position);

        if (chat == null) {
            return;
        }

        AskConfirmDialog menuDialog = AskConfirmDialog.init(getString(R.string.chat_delete_confirm),
                new OnConfirmDialogAction() {
                    @Override
                    public void onAccept() {
                        // Kept in a field and created before the progress dialog is shown, so the
                        // dialog's cancel listener can reach this operation and stop it.
                        deleteConversationOperation = new DeleteConversationOperation(chat.getId());
                        showProgressDialog(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (deleteConversationOperation != null) {
                                    deleteConversationOperation.stop();
                                }
                            }
                        });
                        deleteConversationOperation.fire();
                    }

                    @Override
                    public void onCancel() {

                    }
                });

        menuDialog.show(getFragmentManager(), getString(R.string.delete));
    }

    /**
     * Converts dp to pixels for the current screen and truncates, e.g. 75 dp at density 2.0 gives
     * 150 px, and at density 1.5 gives 112 px (112.5 truncated).
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Adapter over a ChatList. Rows are narrowed by the current tab type and by a name search
     * through getFilter.
     */
    public static class ChatListAdapter extends WalaBaseAdapter<ChatList> {

        private int currentConversationType;

        private Context context = null;

        public ChatListAdapter(Context context, ChatList chatList, int currentChatType, long currentTargetId) {
            super(context, chatList);
            this.currentConversationType = currentChatType;
            this.context = context;
        }

        public void swapSelectedDataSource() {
            notifyDataSetInvalidated();
        }

        /**
         * After this call, originalList and filterList point at the same ChatList. The next filter
         * pass therefore starts from the full new list.
         */
        public void swapList(ChatList chatLists) {
            originalList = chatLists;
            filterList = originalList;
            notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value getItemViewType returns, 0 through 3. ListView requires every
            // view type to be below this count.
            return 4;
        }

        /**
         * Maps each row to a swipe menu layout: 0 is a non-VT peer, 1 a VT peer, 2 a group or
         * hidden peer, and 3 a system chat or anything unclassified. The menu creator and the
         * click handler both switch on these same numbers, so a new value has to be added in all
         * three places.
         */
        @Override
        public int getItemViewType(int position) {
            Chat chat = (Chat) getItem(position);
            // system chats get their own view type
            if (chat.getRole() == Chat.Role.SYSTEM) {
                return 3;
            }

            if (chat.getType() == Chat.Type.GROUP) {
                return 2;
            }

            if (chat.getType() == Chat.Type.PEER) {

                // Hidden peer chats reuse the group type, so their swipe menu offers only delete.
                if(chat.isHideChat()){
                    return 2;
                }

                boolean isVT = false;

                // If reading the first member fails for any reason, the row falls back to type 3
                // and gets no swipe menu items.
                try {
                    isVT =  chat.getMembers().get(0).isViettalk_user();
                } catch (Exception e) {
                    AppLog.tagApp().detailError("ERROR: " + chat.getName());
                    return 3;
                }

                if (isVT) {
                    return 1;
                } else {
                    return 0;
                }
            }

            return 3;
        }

        /**
         * Ids are positions, so they change whenever the list is re-sorted or refiltered.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // A recycled view keeps its holder in the tag, so binding skips the view lookups.
            if (view == null) {
                view = inflater.inflate(R.layout.chat_list_item, parent, false);
            }

            Chat chat = (Chat) getItem(position);
            binding(view, position, chat);

            // The background is set on every bind, so a recycled view never keeps the highlight of
            // the row it showed before.
            if (chat.selected) {
                view.setBackgroundResource(R.drawable.bg_list_item_highlight);
            } else {
                view.setBackgroundResource(R.drawable.bg_list_item);
            }

            return view;
        }

        public void setCurrentConversationType(int type) {
            this.currentConversationType = type;
        }

        @Override
        public ChatFilter getBaseFilter() {
            return new ChatFilter(context) ;
        }

        private class ChatFilter extends BaseFilter {

            private Context context = null;

            public ChatFilter(Context context) {
                this.context = context;
            }

            /**
             * Returns null, not an empty result, when context or constraint is null. Otherwise it
             * keeps only chats that have a last message, narrowed to groups on the group tab, then
             * by name.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                if (context == null || constraint == null){
                    AppLog.tagApp().detailError("can not filter with null param");
                    return null;
                }

                String prefix = constraint.toString();

                FilterResults results = new FilterResults();
                ArrayList<Chat>  tempList = new ArrayList<>();
                tempList.addAll(originalList.getValueCollection());

                ChatList filteredList = new ChatList();

                // currentConversationType is a string resource id used as a tab key. Any value
                // other than these two yields an empty list.
                if (currentConversationType == R.string.all) {
                    for (int i = 0; i < tempList.size() ; i++){
                        if(tempList.get(i).getLastMessage() != null) {
                            filteredList.insertOrUpdateWithoutEvent(tempList.get(i));
                        }
                    }
                }
                if (currentConversationType == R.string.group) {
                    for (int i = 0; i < tempList.size() ; i++){
                        if(tempList.get(i).getType() == Chat.Type.GROUP && tempList.get(i).getLastMessage() != null) {
                            filteredList.insertOrUpdateWithoutEvent(tempList.get(i));
                        }
                    }
                }

                // Case-insensitive substring match on the chat name, e.g. "an" matches both "Lan"
                // and "ANH". A chat with a null name never matches a non-empty search.
                if (prefix.length() > 0) {
                    ChatList filteredItems = new ChatList();
                    for (int i = 0; i < filteredList.mapSize(); i++) {
                        String name = filteredList.get(i).getName();
                        if (name != null && name.toLowerCase().contains(prefix.toLowerCase())) {
                            filteredItems.insertOrUpdateWithoutEvent(filteredList.get(i));
                        }
                    }

                    filteredList.clearData();
                    filteredList = filteredItems;
                }

                // Sorting is skipped for zero or one item.
                if (filteredList.mapSize() > 1){
                    filteredList.sortWithTime();
                }

                results.values = filteredList;
                results.count = filteredList.mapSize();

                return results;
            }
        }
    }

    /**
     * Cached child views of one chat_list_item row, stored in the row view's tag so findViewById
     * runs once per inflated view.
     */
    public static class ChatViewHolder {

        private WalaImageView userAvatar;
        private TextView displayName;
        private TextView timeStamp;
        private EmoticonTextView lastMessage;
        private TextView newMessageCount;
        private ImageView systemAvatar;
        private ImageView pinned;
        private int position;

    }

    /**
     * Builds the last-message preview text and icon off the main thread, then writes them into the
     * row in onPostExecute. The holder is held through a SoftReference.
     */
    private static class CheckPrivateConversation extends InAppTask<Object, Void, Boolean> {
        private Context context;
        private final Chat chat;
        private final int position;
        private int resourceId = 0;
        private String message = "";
        private SoftReference<ChatViewHolder> viewHolder;

        public CheckPrivateConversation(final Context context, final Chat chat, final int position, final ChatViewHolder holder) {
            this.context = context;
            this.chat = chat;
            this.position = position;
            this.viewHolder = new SoftReference<>(holder);
        }

        @Override
        protected Boolean doInBackground(Object... params) {

            if (chat.getLastMessage() == null) {
                return false;
            }

            // Private chats show a fixed masked string instead of the real preview.
            if (chat.isPrivateChat()) {
                message = "**** ***** *****";
            } else {
                if (chat.getLastMessage().getType() == Message.Type.CALL && chat.getLastMessage().getData() != null) {
                    CallMessage callMessage = (CallMessage) chat.getLastMessage().getData();

                    if (callMessage == null || callMessage.getType() == null) {
                        AppLog.tagApp().detailError("data or type null");
                        return false;
                    }

                    // App-to-app call. The preset incoming text and free-call icon stay in place
                    // when there is no session profile.
                    if (callMessage.getType() == CallMessage.Type.A2A) {

                        resourceId = R.drawable.ic_msg_call_free;
                        message = context.getString(R.string.voip_call_in);

                        if (SessionManager.getInstance() != null && SessionManager.getInstance().getProfile() != null) {
                            // The current user placed the call when their profile id equals the
                            // caller id.
                            if (SessionManager.getInstance().getProfile().getId().equals(callMessage.getCaller())) {
                                // it call of this client, App call free to other vt user
                                message = context.getString(R.string.voip_call_out);
                            } else {
                                // it call of other client, other client call to me
                                if (callMessage.getDuration() <= 0) {
                                    // call missed
                                    message = context.getString(R.string.voip_call_missed);

                                    resourceId = R.drawable.ic_msg_call_miss;
                                } else {
                                    // other client call to me
                                    message = context.getString(R.string.voip_call_in);

                                    resourceId = R.drawable.ic_msg_call_in;
                                }
                            }
                        } else {
                            AppLog.tagApp().detailError("null");
                        }
                    } else if (callMessage.getType() == CallMessage.Type.A2P) {
                        //call out
                        resourceId = R.drawable.ic_msg_call_out;

                        message = context.getString(R.string.call_out);
                    } else if (callMessage.getType() == CallMessage.Type.P2A) {
                        //call in
                        resourceId = R.drawable.ic_msg_call_in;

                        message = context.getString(R.string.voip_call_in);
                    } else if (callMessage.getType() == CallMessage.Type.GROUP) {
                        AppLog.tagApp().detailWarning("type group");
                        resourceId = R.drawable.ic_msg_call_in;

                        message = context.getString(R.string.voip_call_in);
                    } else {
                        // Any other call type is shown as missed, whatever its duration. The
                        // branches below differ only in what they log.
                        if (callMessage.getDuration() == 0) {
                            resourceId = R.drawable.ic_msg_call_miss;

                            message = context.getString(R.string.voip_call_missed);

                        } else {

                            // This duration value is logged as an error before the call is shown
                            // as missed.
                            if (callMessage.getDuration() == -7505) {
                                AppLog.tagApp().detailError("duration default - error");
                                resourceId = R.drawable.ic_msg_call_miss;

                                message = context.getString(R.string.voip_call_missed);

                            } else {
                                AppLog.tagApp().detailError("what type " + callMessage.getType());
                                resourceId = R.drawable.ic_msg_call_miss;

                                message = context.getString(R.string.voip_call_missed);

                            }
                        }
                    }

                } else {
                    message = chat.getLastMessage().getMessagePreview(context);
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // If the soft reference has been cleared, holder is null. The catch below turns the
            // resulting exception into a log line.
            ChatViewHolder holder = viewHolder.get();

                try {
                    if (holder.lastMessage != null) {
                        // A resourceId of 0 clears the left drawable.
                        holder.lastMessage.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);
                        holder.lastMessage.setText(message);
                    }

                    if(chat.getLastMessage() != null){
                        holder.timeStamp.setText(Utils.timeForChatList(context, chat.getLastMessage().getTime()));
                    }
                } catch (Exception ex) {
                    AppLog.tagApp().e(ex.toString());
                }




        }
    }

    /**
     * Binds one row. A chat with no last message is hidden with GONE rather than removed, so it
     * still counts in the adapter.
     */
    private static void binding(View view, final int position, final Chat chat) {

        // Get the view holder for performance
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

        if (chat.getLastMessage() == null) {
            view.setVisibility(View.GONE);
            return;
        }else {
            view.setVisibility(View.VISIBLE);
        }

        // Records which position this holder was last bound to.
        holder.position = position;
        final Context context = view.getContext();

        holder.systemAvatar.setVisibility(View.GONE);

// what ever chat type, set avatar for chat item
        if (TextUtils.isEmpty(chat.getAvatar())) {
            // A peer without an avatar gets a generated one from its name, else from its phone
            // number. With neither, the image is left unchanged. Non-peer chats get the default
            // group avatar.
            if (chat.getType() == Chat.Type.PEER) {
                if (!TextUtils.isEmpty(chat.getName())){
                    Drawable drawable = DrawableUtils.generalAvatarWithName(chat.getName());
                    holder.userAvatar.setImageDrawable(drawable);
                }else if (!TextUtils.isEmpty(chat.getContactTel())){
                    Drawable drawable = DrawableUtils.generalAvatarWithPhone(chat.getContactTel());
                    holder.userAvatar.setImageDrawable(drawable);
                }
            } else {
                holder.userAvatar.setImageResource(R.drawable.ic_group_avatar_default);
            }
        } else {
            holder.userAvatar.setImageURI(chat.getAvatar());
        }

        // A chat marked unread shows the badge with no number, whatever its unread count.
        if (chat.isMarkUnread()) {

            holder.newMessageCount.setVisibility(View.VISIBLE);
            holder.newMessageCount.setText("");

            // setTextAppearance(int) exists only from API 23, so older devices keep the title
            // style from the layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.displayName.setTextAppearance((R.style.AppTextTitleUnread));
            }
        } else {
            // The badge is hidden for a count of 0 or less. Its text caps at "99+": 99 shows "99",
            // while 100 or 150 show "99+".
            holder.newMessageCount.setVisibility(chat.getUnReadCount() > 0 ? View.VISIBLE : View.GONE);
            holder.newMessageCount.setText(chat.getUnReadCount() >= 100 ? "99+" : String.valueOf(chat.getUnReadCount()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.displayName.setTextAppearance(chat.getUnReadCount() > 0 ? (R.style.AppTextTitleUnread) : (R.style.AppTextTitle));
            }
        }


// chat list item text view pref binding
//      binding chat item name
        if (!TextUtils.isEmpty(chat.getName())){
            holder.displayName.setText(chat.getName());
        }else {
            holder.displayName.setText(chat.getContactTel());
        }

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

        // The preview task works on the chat read from the database by id, not on the in-memory
        // chat passed in.
        Chat objChat = SqlDatabaseManager.getInstance().getChat(chat.getId());

        CheckPrivateConversation task = new CheckPrivateConversation(context, objChat, position, holder);
        // Runs on the shared chat executor. The text and icon are applied later, on the main
        // thread.
        task.executeOnExecutor(InAppTask.CHAT_THREAD_EXECUTOR);
    }

    /**
     * Puts the radio group back on the current tab and re-runs the filter with an empty key. This
     * drops any search text.
     */
    public void exitSearch(){
        if (mShowGroup != null){
            if (currentChatType == R.string.all){
                mShowGroup.check(R.id.chat_list_all);
            } else if (currentChatType == R.string.group){
                mShowGroup.check(R.id.chat_list_group);

            }
        }

        if(mAdapter != null){
            mAdapter.setCurrentConversationType(currentChatType);
            mAdapter.getFilter().filter("");
        }
    }


    /**
     * Filters the current tab by a case-insensitive substring of the chat name.
     */
    public void search(String key){
        if(mAdapter != null){
            mAdapter.setCurrentConversationType(currentChatType);
            mAdapter.getFilter().filter(key);
        }
    }

    /**
     * Sends action 1 with the count when it is non-zero, and action 2 when it is zero, both with
     * arg1 0. mActionListener must already be set, since onActivityCreated calls this.
     */
    public void setTabNotificationCount(final int count) {
        if (count != 0) {
            BaseActionFragment.ActionMessage actionMessage = new BaseActionFragment.ActionMessage(1);
            actionMessage.arg1 = 0;
            actionMessage.arg2 = count;

            mActionListener.doAction(actionMessage);
        } else {
            BaseActionFragment.ActionMessage actionMessage = new BaseActionFragment.ActionMessage(2);
            actionMessage.arg1 = 0;
            actionMessage.arg2 = count;
            mActionListener.doAction(actionMessage);
        }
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
     * Drops chats that have no last message from the backing list. The filter would exclude them
     * anyway.
     */
    private void clearChats() {
        for (int i = chatList.mapSize() - 1; i >= 0; i--) {
            if (chatList.get(i).getLastMessage() == null) {
                chatList.remove(chatList.get(i).getId());
            }
        }
    }

    /**
     * Only receives events between onStart and onStop. onResume fires a fresh load after that
     * window.
     */
    private UpdateViewSubscriber updateChatListViewSubscriber = new UpdateViewSubscriber() {

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override public void handleUpdateChatListView(final UpdateChatListViewEvent event) {

            progressBar.setVisibility(View.GONE);

            // Merges the event's map into chatList, sorting by time.
            chatList.insertOrUpdateWithSortViaTime(event.getMap());

            clearChats();

            ArrayList<Chat> listChat = new ArrayList<>();
            listChat.addAll(chatList.getValueCollection());

            ChatList object = new ChatList();

            // Chats with a workspace code are left out of this screen. Only those whose code is
            // null reach the adapter.
            for (int i = 0 ; i < listChat.size() ; i ++){
                if (listChat.get(i).getWorkSpaceCode() == null){
                    object.insertOrUpdateWithoutEvent(listChat.get(i));
                }
            }

            // The adapter gets a new ChatList each time, while chatList stays the fragment's full
            // copy.
            mAdapter.swapList(object);
            // Re-applies the current tab filter, because swapList installs the unfiltered list.
            // This also clears any active search text.
            exitSearch();

            swipeRefreshLayout.setRefreshing(false);
            setTabNotificationCount(ChatManager.getInstance().getUnreadCount());
            if (mAdapter.getCount() > 0) {
                mEmptyLayout.setVisibility(View.GONE);
            } else {
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override public void handleUpdateChatView(final UpdateChatViewEvent event) {

            progressBar.setVisibility(View.GONE);

            // A null chat in the event means the conversation with that id is removed.
            if (event.getChat() == null) {
                chatList.remove(event.getId());
            } else {
                chatList.update(event.getId(), event.getChat());

                chatList.sortWithTime();
            }

            clearChats();

            ArrayList<Chat> listChat = new ArrayList<>();
            listChat.addAll(chatList.getValueCollection());

            ChatList object = new ChatList();

            for (int i = 0 ; i < listChat.size() ; i ++){
                if (listChat.get(i).getWorkSpaceCode() == null){
                    object.insertOrUpdateWithoutEvent(listChat.get(i));
                }
            }

            mAdapter.swapList(object);
            exitSearch();
            setTabNotificationCount(ChatManager.getInstance().getUnreadCount());
            if (mAdapter.getCount() > 0) {
                mEmptyLayout.setVisibility(View.GONE);
            } else {
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override public void handleUpdateChatStatus(final UpdateChatStatusEvent event) {

            progressBar.setVisibility(View.GONE);

            ArrayList<UpdateChatStatusEvent.ChatStatus> list = event.getArrayList();


            // Only updates the online flag of chats already in the list. Ids not found are
            // ignored.
            for (UpdateChatStatusEvent.ChatStatus chatStatus : list) {
                Chat chat = chatList.get(chatStatus.getChatId());
                if (chat != null) {
                    chat.setOnline(chatStatus.isOnline());
                }
            }

            clearChats();

            ArrayList<Chat> listChat = new ArrayList<>();
            listChat.addAll(chatList.getValueCollection());

            ChatList object = new ChatList();

            for (int i = 0 ; i < listChat.size() ; i ++){
                if (listChat.get(i).getWorkSpaceCode() == null){
                    object.insertOrUpdateWithoutEvent(listChat.get(i));
                }
            }

            mAdapter.swapList(object);
            exitSearch();

            setTabNotificationCount(ChatManager.getInstance().getUnreadCount());
            if (mAdapter.getCount() > 0) {
                mEmptyLayout.setVisibility(View.GONE);
            } else {
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override public void handleUpdateChatDeleteView(DeleteChatEvent event) {
            showSnackBar(R.string.delete_chat_sucess);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override public void handleUpdateContactView(UpdateContactEvent event) {
            AppLog.tagApp().e("UPDATE CONTACT: ChatListFragment");
            // A contact change reloads the whole chat list. A null contact does nothing.
            if(event.getContact() != null){
                ChatManager.getInstance().listChatList();
            }

        }
    };


}
