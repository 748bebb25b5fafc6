/*
 * Builds a screen for starting a conversation inside one workspace. It lists the workspace's group
 * and peer chats from the local database, searches members as the user types, and collects picked
 * members as bubbles. The workspace code comes from the activity intent, and a sticky
 * WorkspaceInfoEvent can replace it later. Each edit filters both chat adapters at once and, after
 * a one-second pause, fires a SearchMemberOperation; its SearchMemberEvent result is turned into
 * Profile objects on a background task and shown by MemberAdapter. Row taps are posted on EventBus
 * and handled by subscribers registered in onStart and unregistered in onStop.
 */
package vn.briveren.ott.view.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.ChatList;
import vn.briveren.ott.model.Member;
import vn.briveren.ott.model.Profile;
import vn.briveren.ott.model.ProfileList;
import vn.briveren.ott.operation.profile.SearchMemberOperation;
import vn.briveren.ott.pubsub.event.ClickGroupChatWorkSpaceSearchEvent;
import vn.briveren.ott.pubsub.event.ClickMemberWorkSpaceSearchEvent;
import vn.briveren.ott.pubsub.event.FilterFinishEvent;
import vn.briveren.ott.pubsub.event.SearchMemberEvent;
import vn.briveren.ott.pubsub.event.WorkspaceInfoEvent;
import vn.briveren.ott.pubsub.subscriber.ClickGroupChatWorkSpaceSearchSubscriber;
import vn.briveren.ott.pubsub.subscriber.ClickMemberWorkSpaceSearchSubscriber;
import vn.briveren.ott.pubsub.subscriber.FilterFinishSubscriber;
import vn.briveren.ott.pubsub.subscriber.SearchMemberSubscriber;
import vn.briveren.ott.pubsub.subscriber.WorkspaceInfoSubscriber;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.utils.widget.chip.workspace.BubbleEditTextWorkspace;
import vn.briveren.ott.utils.widget.chip.workspace.BubbleViewContainerWorkspace;
import vn.briveren.ott.utils.widget.emoticon.EmoticonTextView;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.BaseFragment;
import vn.briveren.ott.view.adapter.WalaChatListAdapter;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.utilities.DrawableUtils;

/**
 * Holds three lists: member search results, workspace group chats and workspace peer chats. The
 * chosen members live in memberListChoosen, and the bottom toolbar is shown only while at least
 * one member is chosen.
 */
public class CreateConversationWorkspaceFragment
        extends BaseFragment {
    /**
     * Member search results, backed by mProfileAdapter, which is created in onStart rather than
     * onCreateView.
     */
    private RecyclerView mListView;
    /**
     * Group chats of the workspace, backed by mAdapter.
     */
    private RecyclerView mListViewChat;
    /**
     * Bubble container whose edit text holds both the typed query and one bubble per chosen
     * member.
     */
    private BubbleViewContainerWorkspace mQuickSearch;
    private View mEmptyLayout, mFooterView;
    private View toolbar;
    private ProgressBar pb;
    private TextView tvContact, tvConversation;
    private RelativeLayout rlGroupChat;
    /**
     * Workspace code, first read from the intent extra "code" and later overwritten by
     * WorkspaceInfoEvent. The adapters keep the value they were given when they were built, while
     * later searches read the field.
     */
    private String code;
    /**
     * The most recent search; it is stopped before a new one is fired so that only one runs from
     * this screen at a time.
     */
    private SearchMemberOperation searchOperation;

    /**
     * Every chat from the database except those without a last message; the workspace lists are
     * cut from it.
     */
    private ChatList chatList = new ChatList();

    /**
     * mAdapter ends up holding only GROUP chats and mConversationAdapter only PEER chats;
     * ChatFilter relies on this split to tell which header to update.
     */
    private ChatListAdapter mAdapter, mConversationAdapter;
    private MemberAdapter mProfileAdapter;

    private RecyclerView rcvConversation;

    /**
     * Profiles picked as bubbles, in the order they were picked; entries are matched to rows and
     * bubbles by name, ignoring case.
     */
    private ArrayList<Profile> memberListChoosen = new ArrayList<Profile>();
    /**
     * Current search results; SearchMemberAsync replaces the whole reference, not its contents.
     */
    private ArrayList<Profile> listProfile = new ArrayList<Profile>();

    /**
     * True while the toolbar is hidden or sliding out. hide() and show() return early when it
     * already has their target value, so repeated calls do not restart an animation. It starts
     * false so the first hide() in onCreateView runs.
     */
    private boolean mHide = false;
    /**
     * Taken from the "is_add_member" argument; when true, search results leave out people who are
     * already members of the active chat.
     */
    private boolean isAddMember = false;

    /**
     * A string resource id used as a mode key by ChatFilter: R.string.all keeps every chat that
     * has a last message, and R.string.group keeps only groups.
     */
    private int currentChatType = R.string.all;
    private long currentTargetId = -1L;

    /**
     * Starts empty; onCreateView swaps the peer list into its adapter.
     */
    private ChatList chatListConversation = new ChatList();

    /**
     * Collapses duplicates through a HashSet, so equality follows Profile.equals and hashCode and
     * the result comes out in hash order. The set is built before the field is cleared, so passing
     * the field itself still works.
     */
    private void removeDuplicates(ArrayList<Profile> listProfile) {
        Set<Profile> set = new HashSet<>(listProfile);
        this.listProfile.clear();
        this.listProfile.addAll(set);
    }

    /**
     * Walks from the last index down because each removal shifts later entries. For example, with
     * 3 chats where index 1 has no last message, removing it leaves index 0 still valid for the
     * next step. Chats are removed by id.
     */
    private void clearChats() {
        for (int i = chatList.mapSize() - 1; i >= 0; i--) {
            if (chatList.get(i).getLastMessage() == null) {
                chatList.remove(chatList.get(i).getId());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, hides the toolbar and reads the workspace code. It then loads every
     * chat from the database, keeps those whose workspace code matches, splits them into GROUP and
     * PEER lists, and shows each header only when its list is non-empty.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_conversation_workspace, container, false);
        mListView = (RecyclerView) view.findViewById(R.id.new_conversation_list);
        mQuickSearch = (BubbleViewContainerWorkspace) view.findViewById(R.id.new_conversation_quick_search_workspace);
        toolbar = view.findViewById(R.id.new_conversation_bar);
        mEmptyLayout = view.findViewById(R.id.new_chat_list_empty);
        mEmptyLayout.setVisibility(View.GONE);
        pb = view.findViewById(R.id.pb_create_conversation_ws);
        tvContact = view.findViewById(R.id.tv_contact);
        tvConversation = view.findViewById(R.id.tv_conversation);
        rlGroupChat = view.findViewById(R.id.rl_group_chat);
        // The toolbar starts hidden; show() brings it back once a member is picked.
        hide();
        // If the extra is missing, code is null and no chat matches below, because
        // equalsIgnoreCase(null) returns false.
        code = getActivity().getIntent().getStringExtra("code");
        mListViewChat = (RecyclerView) view.findViewById(R.id.chat_list);

        rcvConversation = (RecyclerView) view.findViewById(R.id.rcv_conversation);
        mConversationAdapter =
                new ChatListAdapter(getActivity(), chatListConversation, currentChatType, currentTargetId, code);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rcvConversation.setLayoutManager(linearLayoutManager);
        rcvConversation.setAdapter(mConversationAdapter);

        mAdapter = new ChatListAdapter(getActivity(), chatList, currentChatType, currentTargetId, code);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mListViewChat.setAdapter(mAdapter);
        mListViewChat.setLayoutManager(llm);

        AppLog.tagApp().e("HADGDGDGDGD: code create: " + code);

        // Chats come from the database as a map; they are copied into chatList, and clearChats
        // then drops the ones without a last message.
        Map<String, Chat> chatListFromDb = SqlDatabaseManager.getInstance().getChatList();

        // clone
        chatList.insertOrUpdateWithSortViaTime(chatListFromDb);

        // cleanup chat list
        clearChats();

        // Copied into an ArrayList so the loop can index the values.
        ArrayList<Chat> tmp = new ArrayList<>();
        tmp.addAll(chatList.getValueCollection());

        ChatList chatlistWs = new ChatList();

        // A chat whose workspace code is null is skipped before the comparison; otherwise the
        // match ignores case.
        for (int i = 0; i < tmp.size(); i++) {
            if (tmp.get(i).getWorkSpaceCode() != null && tmp.get(i).getWorkSpaceCode().equalsIgnoreCase(code)) {
                chatlistWs.insertOrUpdateWithoutEvent(tmp.get(i));
            }
        }

        AppLog.tagApp().e("HADGDGDGDGD: chatlistWs size: " + chatlistWs.mapSize());

        ChatList chatlistWsGroup = new ChatList();
        ChatList chatlistWsPeers = new ChatList();

        // Only GROUP and PEER chats are kept; a chat of any other type lands in neither list.
        for (int i = 0; i < chatlistWs.mapSize(); i++) {

            if (chatlistWs.get(i).getType() == Chat.Type.GROUP) {
                chatlistWsGroup.add(chatlistWs.get(i));
            } else if (chatlistWs.get(i).getType() == Chat.Type.PEER) {
                chatlistWsPeers.add(chatlistWs.get(i));
            }

        }

        if (chatlistWsGroup.mapSize() > 0) {
            rlGroupChat.setVisibility(View.VISIBLE);
        } else {
            rlGroupChat.setVisibility(View.GONE);
        }

        // swapList sets both the original and the filtered list, so later typing filters from this
        // group list.
        mAdapter.swapList(chatlistWsGroup);


        if (chatlistWsPeers.mapSize() > 0) {
            tvConversation.setVisibility(View.VISIBLE);
        } else {
            tvConversation.setVisibility(View.GONE);
        }

        // The peer list becomes the source that mConversationAdapter filters from.
        mConversationAdapter.swapList(chatlistWsPeers);

        isAddMember = false;

        // isAddMember is reset first, so a fragment without arguments, or without the key, behaves
        // as plain conversation creation.
        Bundle bd = getArguments();
        if (bd != null) {
            isAddMember = bd.getBoolean("is_add_member", false);
        }

        return view;
    }

    private void loadData() {
        ChatManager.getInstance().listChatListWS(code);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Slides the toolbar down by 48 dp, which is 144 px at density 3.0, over 200 ms after a 10 ms
     * delay. When the slide ends, the toolbar is set GONE if it is still meant to be hidden; if
     * show() ran in the meantime, it is slid back up instead.
     */
    private void hide() {
        if (mHide) return;
        mHide = true;

        ObjectAnimator translationY = ObjectAnimator.ofFloat(toolbar,
                "translationY",
                0,
                48 * getResources().getDisplayMetrics().density);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translationY);
        animatorSet.setStartDelay(10);
        animatorSet.setDuration(200);
        animatorSet.start();
        // The listener can be attached after start() because the start delay means no callback has
        // fired yet.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // mHide is checked again here because show() may have flipped it during the
                // roughly 210 ms the animation takes.
                if (mHide)
                    toolbar.setVisibility(View.GONE);
                else
                    toolbar.animate().translationY(0).setDuration(200);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Animates only when the toolbar is not shown, that is, when it is already GONE. If show() is
     * called while hide() is still sliding, nothing runs here, and hide()'s end listener slides
     * the toolbar back up because mHide is now false.
     */
    private void show() {
        if (!mHide) return;
        mHide = false;

        if (!toolbar.isShown()) {
            ObjectAnimator translationY = ObjectAnimator.ofFloat(toolbar,
                    "translationY",
                    48 * getResources().getDisplayMetrics().density,
                    0);
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(translationY);
            animatorSet.setStartDelay(10);
            animatorSet.setDuration(200);
            animatorSet.start();
            // Made visible right after the animation starts so the slide from 48 dp up to 0 is
            // seen.
            toolbar.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Wires the bubble edit text once the view exists: it is limited to 3 rows, bubble deletion is
     * hooked up, and a text watcher is added that filters both chat lists and searches members.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mQuickSearch.setMaxRows(3);
        mQuickSearch.getBubbleEditText().setOnDeleteListener(
                new BubbleEditTextWorkspace.OnDeleteListener() {
                    // Finds the first chosen profile with the same name as the deleted bubble,
                    // ignoring case, unchecks every result row with that name, and removes that
                    // profile from memberListChoosen. It relies on mProfileAdapter having been
                    // created in onStart. The toolbar is hidden once no member is left.
                    @Override // Deletes view chosen from BubbleEditText
                    public void onDeleteSuccess(final ViewGroup childView, final Profile contact) {
                        if (contact != null) {
                            for (int i = 0; i < memberListChoosen.size(); i++) {
                                Profile temp = memberListChoosen.get(i);
                                if (temp.getName().equalsIgnoreCase(contact.getName())) {
                                    for (int j = 0; j < mProfileAdapter.getProfileList().size(); j++) {
                                        if (temp.getName()
                                                .equalsIgnoreCase(mProfileAdapter.getProfileList().get(j).getName())) {
                                            final Profile tmp = mProfileAdapter.getProfileList().get(j);
                                            if (tmp != null) {
                                                tmp.setCheck(false);
                                            } else {
                                                AppLog.tagApp().detailError("tmp null");
                                            }
                                        }
                                    }
                                    memberListChoosen.remove(i);
                                    break;
                                }
                            }
                            mProfileAdapter.notifyDataSetChanged();
                        } else {
                            AppLog.tagApp().detailError("contact null");
                        }
                        if (memberListChoosen.size() == 0){
                            hide();
                        }
                    }
                });
        // Sets up listener for BubbleEditText text change
        mQuickSearch.getBubbleEditText().addTextChangeListener(
                new TextWatcher() {
                    // A cancelled Timer cannot be reused, so afterTextChanged cancels the old one
                    // and makes a new one each time. Only the last edit within 1000 ms reaches the
                    // search: if "a" is typed at t=0 and "ab" at t=300, the first task is dropped
                    // and "ab" is searched at t=1300.
                    private Timer timer = new Timer();
                    private final long DELAY = 1000; // milliseconds

                    @Override
                    public void beforeTextChanged(final CharSequence charSequence, final int i,
                                                  final int i1, final int i2) {
                    }

                    @Override
                    public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
                        // The progress bar stays up while there is text; SearchMemberAsync hides
                        // it once results arrive, and clearing the text hides it at once.
                        if (!TextUtils.isEmpty(charSequence.toString())) {
                            pb.setVisibility(View.VISIBLE);
                        } else
                            pb.setVisibility(View.GONE);


                    }

                    @Override
                    public void afterTextChanged(final Editable editable) {
                        timer.cancel();
                        timer = new Timer();
                        timer.schedule(
                                new TimerTask() {
                                    // Stops any running search when this task is cancelled through
                                    // TimerTask.cancel.
                                    @Override
                                    public boolean cancel() {
                                        if (searchOperation != null) {
                                            searchOperation.stop();
                                        }
                                        return super.cancel();
                                    }

                                    @Override
                                    public void run() {
                                        if (!TextUtils.isEmpty(editable.toString())) {

                                            if (searchOperation != null) {
                                                searchOperation.stop();
                                            }

                                            AppLog.tagApp().e("SEARCHCHHD: text: " + editable.toString());

                                            AppLog.tagApp().e("SEARCHCHHD: code: " + code);

                                            searchOperation = new SearchMemberOperation(editable.toString(), code);
                                            searchOperation.fire();
                                        }


                                    }
                                },
                                DELAY
                        );

                        // Both chat adapters filter on the trimmed text right away, without
                        // waiting for the delay; each filter run posts a FilterFinishEvent that
                        // updates the matching header.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.getFilter().filter(editable.toString().trim());
                            }
                        });

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mConversationAdapter.getFilter().filter(editable.toString().trim());
                            }
                        });
                    }
                });
    }

    /**
     * The subscribers are registered here, and the member adapter is rebuilt on every start around
     * the current listProfile, so results found before a stop are shown again.
     */
    @Override
    public void onStart() {
        super.onStart();
        AppBusManager.getInstance().register(searchMemberSubscriber);
        AppBusManager.getInstance().register(workspaceInfoSubscriber);
        AppBusManager.getInstance().register(clickMemberWorkSpaceSearchSubscriber);
        AppBusManager.getInstance().register(clickGroupChatWorkSpaceSearchSubscriber);
        AppBusManager.getInstance().register(filterFinishSubscriber);
        mProfileAdapter = new MemberAdapter(getActivity(), listProfile);
        mListView.setAdapter(mProfileAdapter);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mListView.setLayoutManager(llm);
        mProfileAdapter.notifyDataSetChanged();
    }

    /**
     * Unregistering every subscriber registered in onStart means clicks and search results are not
     * handled while the fragment is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        AppBusManager.getInstance().unregister(searchMemberSubscriber);
        AppBusManager.getInstance().unregister(workspaceInfoSubscriber);
        AppBusManager.getInstance().unregister(clickMemberWorkSpaceSearchSubscriber);
        AppBusManager.getInstance().unregister(clickGroupChatWorkSpaceSearchSubscriber);
        AppBusManager.getInstance().unregister(filterFinishSubscriber);
    }

    /**
     * Because the subscription is sticky, the last posted WorkspaceInfoEvent is delivered again on
     * each registration in onStart, so code follows the newest workspace. The chat lists built in
     * onCreateView are not rebuilt when it changes.
     */
    WorkspaceInfoSubscriber workspaceInfoSubscriber = new WorkspaceInfoSubscriber() {
        @Override
        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        public void onHandleWorkspaceInfo(final WorkspaceInfoEvent publish) {
            code = publish.getCode();

            AppLog.tagApp().e("HADGDGDGDGD: code: " + code);
        }
    };

    /**
     * The contact header follows whether the raw result list is non-empty; converting the results
     * happens off the main thread in SearchMemberAsync.
     */
    private final SearchMemberSubscriber searchMemberSubscriber = new SearchMemberSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void receiveSearchMemberList(final SearchMemberEvent list) {

            if (list.getList().size() > 0) {
                tvContact.setVisibility(View.VISIBLE);
            } else {
                tvContact.setVisibility(View.GONE);
            }

            new SearchMemberAsync().execute(list.getList());


        }
    };

    /**
     * Tells the two filters apart by the type of the first chat in the source list: GROUP updates
     * the group header and PEER updates the peer header. If the source was empty the type is null,
     * and neither header changes.
     */
    private final FilterFinishSubscriber filterFinishSubscriber = new FilterFinishSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(final FilterFinishEvent filterFinishEvent) {
            if (filterFinishEvent.type == Chat.Type.GROUP) {
                if (filterFinishEvent.chatlist.mapSize() > 0) {
                    rlGroupChat.setVisibility(View.VISIBLE);
                } else {
                    rlGroupChat.setVisibility(View.GONE);
                }
            } else if (filterFinishEvent.type == Chat.Type.PEER) {
                if (filterFinishEvent.chatlist.mapSize() > 0) {
                    tvConversation.setVisibility(View.VISIBLE);
                } else {
                    tvConversation.setVisibility(View.GONE);
                }
            }

        }
    };

    /**
     * Toggles a member in or out of the chosen set. A checked profile is removed only when
     * removeBubbleView returns true. An unchecked profile, or any profile while nothing is chosen
     * yet, is added only when addBubbleView returns non-null. Only after one of these succeeds is
     * the profile's check flag flipped with toggle(). Afterwards the toolbar is shown if any
     * member is chosen, and the result rows are redrawn so their check boxes match.
     */
    private final ClickMemberWorkSpaceSearchSubscriber clickMemberWorkSpaceSearchSubscriber=new ClickMemberWorkSpaceSearchSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(final ClickMemberWorkSpaceSearchEvent event) {
            final Profile tempContact = event.profile;
            // Check to see if contact has already been added to the team
            if (memberListChoosen.size() > 0) {

                // isCheck() on the tapped profile decides the direction; name matching against
                // memberListChoosen locates which entry to drop.
                if (tempContact.isCheck()) {
                    // If contact is checked in list view and
                    // already been added to the team, then removes
                    // view from BubbleEditText and the memberListChoosen list.
                    for (int i = 0; i < memberListChoosen.size(); i++) {
                        Profile temp = memberListChoosen.get(i);
                        if (temp.getName().equalsIgnoreCase(tempContact.getName())) {
                            // If boolean becomes false, then contact
                            // can be removed from BubbleEditText
                            if (mQuickSearch.getBubbleEditText()
                                    .removeBubbleView(tempContact)) {
                                memberListChoosen.remove(i);
                                tempContact.toggle();
                            }
                            break;
                        }
                    }
                } else {
                    // If contact is not checked in list
                    // view and not been previously added, add
                    // contact to memberlist and create new bubble
                    // in BubbleEditText.
                    if (mQuickSearch.getBubbleEditText()
                            .addBubbleView(tempContact) != null) { // Add contact to memberlist
                        memberListChoosen.add(tempContact);
                        tempContact.toggle(); // check box was clicked, update Bean
                        mQuickSearch.scrollToBottom();
                    }
                }

            } else {
                if (mQuickSearch.getBubbleEditText()
                        .addBubbleView(tempContact) != null) { // Add contact to memberlist
                    memberListChoosen.add(tempContact);
                    tempContact.toggle(); // check box was clicked, update Bean
                    mQuickSearch.scrollToBottom();
                }
            }

            // This runs after every tap, so the toolbar always tracks whether memberListChoosen is
            // empty.
            if (memberListChoosen.size() == 0){
                hide();
            }else {
                show();
            }

            mProfileAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Opens the tapped chat, whether it is a group or a peer row.
     */
    private final ClickGroupChatWorkSpaceSearchSubscriber clickGroupChatWorkSpaceSearchSubscriber=new ClickGroupChatWorkSpaceSearchSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(final ClickGroupChatWorkSpaceSearchEvent event) {

            final Chat chat = event.chat;

            if (chat != null) {
                // The host activity must be a BaseActivity, or the cast throws.
                ChatManager.showChat(((BaseActivity) (getActivity())), chat);
            }


        }
    };

    /**
     * Returns the live list, so later picks and removals show through it.
     */
    public ArrayList<Profile> getChoosen() {
        return memberListChoosen;
    }

    /**
     * Rebuilds mAdapter's source from chatList, keeping chats of the current workspace without
     * splitting them by type.
     */
    private class LoadSuggestionOperation extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(final Void... values) {
        }

        /**
         * Uses the same matching as onCreateView: the workspace code must be non-null and equal to
         * code, ignoring case.
         */
        @Override
        protected String doInBackground(String... params) {

            ArrayList<Chat> tmp = new ArrayList<>();
            tmp.addAll(chatList.getValueCollection());

            ChatList matchChatList = new ChatList();
            for (int i = 0; i < tmp.size(); i++) {
                if (tmp.get(i).getWorkSpaceCode() != null && tmp.get(i).getWorkSpaceCode().equalsIgnoreCase(code)) {
                    matchChatList.insertOrUpdateWithoutEvent(tmp.get(i));
                }
            }

            mAdapter.swapList(matchChatList);

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            notifyAdapter();
        }

        private void notifyAdapter() {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Turns protocol profiles into Profile objects in the background and hands them to the member
     * list on the main thread. Each task fills its own built list.
     */
    private class SearchMemberAsync extends AsyncTask<ArrayList<CommModel.Profile>, Void, String> {
        private final ArrayList<Profile> built = new ArrayList<Profile>();

        @Override
        protected void onPreExecute() {}

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so views and the adapter can be touched here.
            pb.setVisibility(View.GONE);
            // The field is replaced rather than refilled; swapDataSource then clears the previous
            // list and points the adapter at the same built list.
            listProfile = built;
            mProfileAdapter.swapDataSource(listProfile);
            AppLog.tagApp().detailError("SearchMember listProfile size: " + listProfile.size());

            for (int i = 0; i < listProfile.size(); i++) {
                AppLog.tagApp().detailError("SearchMember listProfile getName: " + listProfile.get(i).getName());
            }

            // Closes the keyboard once results are on screen.
            Utils.hideKeyboard(((Activity) getContext()));

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected String doInBackground(ArrayList<CommModel.Profile>... map) {
            // The local shadows the field, so the background thread only writes to built, and the
            // field changes later in onPostExecute.
            ArrayList<Profile> listProfile = built;

            // Member names are read once per search, not once per profile.
            ArrayList<String> memberListHasChatted = getMemberTelList();

            for (CommModel.Profile temp : map[0]) {
                Profile profile = new Profile();
                // Fields are copied from the protocol object into a fresh Profile, so each search
                // yields new objects with default check flags.
                ProfileList.copy(profile, temp);

                // neu la them thanh vien
                if (isAddMember) {

                    // neu trong danh sach cuoc hoi thoai chua thanh vien nay
                    // => them vao danh sach
                    boolean isChat = false;
                    // The whole member list is scanned, ignoring case. For example, if the active
                    // chat has members "team1" and "team2", a result named "TEAM1" is left out in
                    // add-member mode.
                    for (int i = 0; i < memberListHasChatted.size(); i++) {
                        if (profile.getName().equalsIgnoreCase(memberListHasChatted.get(i))) {
                            isChat = true;
                        }
                    }

                    if (!isChat) {
                        listProfile.add(profile);
                    }
                } else {
                    listProfile.add(profile);
                }

            }
            return "Executed";
        }
    }

    /**
     * Returns member names (getName), not phone numbers, of ChatManager's active chat; when no
     * chat is active the list is empty, so no result is filtered out.
     */
    private ArrayList<String> getMemberTelList() {
        ArrayList<String> list = new ArrayList<String>();

        if (ChatManager.getInstance().active()) {

            Chat chat = ChatManager.getInstance().getChat();
            for (int i = 0; i < chat.getMembers().size(); i++) {
                list.add(chat.getMembers().get(i).getName());
            }
        }

        return list;
    }

    /**
     * Shows search results with avatar, name, phone, address and a check box. A tap only posts
     * ClickMemberWorkSpaceSearchEvent; the fragment's subscriber flips the profile's flag and
     * redraws the list, so the check box follows profile.isCheck().
     */
    public static class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberViewHolder> {
        private ArrayList<Profile> listProfile;
        Context context;

        public MemberAdapter(Context context, ArrayList<Profile> listProfile) {
            this.context = context;
            this.listProfile = listProfile;
        }

        @Override
        public MemberAdapter.MemberViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.create_conversation_workspace_item, parent, false);
            return new MemberAdapter.MemberViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MemberAdapter.MemberViewHolder holder, final int position) {
            final Profile profile = listProfile.get(position);
            holder.displayName.setText(profile.getName());
            holder.tel.setText(profile.getTel());

            // An empty address shows a fixed placeholder text.
            if (TextUtils.isEmpty(profile.getAddress())) {
                holder.department.setText("Chưa cập nhật");
            } else {
                holder.department.setText(profile.getAddress());
            }

            // Without an avatar address, a drawable generated from the name is used, but only when
            // a name exists.
            if (TextUtils.isEmpty(profile.getAvatar())) {
                if (!TextUtils.isEmpty(profile.getName())) {
                    holder.avatar.setImageDrawable(DrawableUtils.generalAvatarWithName(profile.getName()));
                }
            } else {
                holder.avatar.setImageURI(profile.getAvatar());
            }

            holder.check.setChecked(profile.isCheck());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The profile and position captured at bind time are sent with the event.
                    EventBus.getDefault().post(new ClickMemberWorkSpaceSearchEvent(profile, position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return listProfile.size();
        }

        /**
         * A null argument is ignored. The previous list is cleared before the reference is
         * replaced, so anyone else still holding that list sees it emptied; SearchMemberAsync
         * always passes a fresh list.
         */
        public void swapDataSource(ArrayList<Profile> listProfile) {
            if (listProfile != null) {
                this.listProfile.clear();
                this.listProfile = listProfile;
                notifyDataSetChanged();
            }
        }

        /**
         * Caches the row's views once per inflated item.
         */
        public static class MemberViewHolder extends RecyclerView.ViewHolder {
            private WalaImageView avatar;
            private CheckBox check;
            private TextView displayName, tel, department;


            public MemberViewHolder(View itemView) {
                super(itemView);
                avatar = (WalaImageView) itemView.findViewById(R.id.new_conversation_item_user_avatar);
                displayName = (TextView) itemView.findViewById(R.id.new_conversation_item_username);
                tel = (TextView) itemView.findViewById(R.id.new_conversation_item_user_phone);
                department = (TextView) itemView.findViewById(R.id.new_conversation_item_address);
                check = (CheckBox) itemView.findViewById(R.id.new_conversation_item_user_check);
            }
        }

        /**
         * Returns the live list; the bubble delete listener clears check flags on these objects
         * directly.
         */
        public ArrayList<Profile> getProfileList() {
            return listProfile;
        }
    }


    /**
     * Adapter over a ChatList whose originalList and filterList fields come from
     * WalaChatListAdapter. Filtering always starts from originalList, and currentConversationType
     * picks which chats the filter keeps.
     */
    public static class ChatListAdapter extends WalaChatListAdapter<ChatList> {

        // filter
        private Context context = null;
        private String workspaceCode = null;
        private int currentConversationType;

        public ChatListAdapter(Context context, ChatList filterList, int currentChatType, long currentTargetId, String code) {
            super(context, filterList);
            this.currentConversationType = currentChatType;
            this.context = context;
            this.workspaceCode = code;
        }

        /**
         * Redraws every row without replacing either list.
         */
        public void swapSelectedDataSource() {
            notifyDataSetChanged();
        }

        /**
         * Both fields point to the same ChatList. ChatFilter builds new lists and only reads
         * originalList, so the unfiltered source stays intact.
         */
        public void swapList(ChatList list) {
            originalList = list;
            filterList = list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_item, parent, false);
            return new ChatViewHolder(view);
        }

        /**
         * Binds one chat row. The background reflects the selected flag. The avatar comes from the
         * chat's address when it has one; otherwise a peer gets a drawable generated from its
         * name, or from its phone number when the name is empty, and any other type gets the
         * default group icon.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final Chat chat = (Chat) getItem(position);

            ChatViewHolder viewHolder = (ChatViewHolder) holder;
            viewHolder.position = position;
            if (chat.selected) {
                viewHolder.itemView.setBackgroundResource(R.drawable.bg_list_item_highlight);
            } else {
                viewHolder.itemView.setBackgroundResource(R.drawable.bg_list_item);
            }

            viewHolder.systemAvatar.setVisibility(View.GONE);

            if (TextUtils.isEmpty(chat.getAvatar())) {
                if (chat.getType() == Chat.Type.PEER) {
                    if (!TextUtils.isEmpty(chat.getName())) {
                        viewHolder.userAvatar.setImageDrawable(DrawableUtils.generalAvatarWithName(chat.getName()));
                    } else if (!TextUtils.isEmpty(chat.getContactTel())) {
                        viewHolder.userAvatar.setImageDrawable(DrawableUtils.generalAvatarWithPhone(chat.getContactTel()));
                    }
                } else {
                    viewHolder.userAvatar.setImageResource(R.drawable.ic_group_avatar_default);
                }
            } else {
                viewHolder.userAvatar.setImageURI(chat.getAvatar());
            }

            // A chat marked unread shows an empty badge and the unread title style, whatever its
            // count.
            if (chat.isMarkUnread()) {
                viewHolder.newMessageCount.setVisibility(View.VISIBLE);
                viewHolder.newMessageCount.setText("");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    viewHolder.displayName.setTextAppearance(R.style.AppTextTitleUnread);
                }
            } else {
                viewHolder.newMessageCount.setVisibility(chat.getUnReadCount() > 0 ? View.VISIBLE : View.GONE);
                // The count is capped for display: 0 hides the badge, 99 shows "99", and 100 or
                // more shows "99+".
                viewHolder.newMessageCount.setText(chat.getUnReadCount() >= 100 ? "99+" : String.valueOf(chat.getUnReadCount()));
                // setTextAppearance(int) exists only from API 23, so older devices keep the
                // layout's title style.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    viewHolder.displayName.setTextAppearance(chat.getUnReadCount() > 0 ? R.style.AppTextTitleUnread : R.style.AppTextTitle);
                }
            }

            // Falls back to the contact's phone number when the chat has no name.
            if (!TextUtils.isEmpty(chat.getName())) {
                viewHolder.displayName.setText(chat.getName());
            } else {
                viewHolder.displayName.setText(chat.getContactTel());

            }

            // Both group and peer rows post the same click event, which the fragment handles by
            // opening the chat.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new ClickGroupChatWorkSpaceSearchEvent(chat, position));
                }
            });
        }

        public void setCurrentConversationType(int currentConversationType) {
            this.currentConversationType = currentConversationType;
        }

        /**
         * Each call makes a new ChatFilter bound to this adapter's context.
         */
        @Override
        public ChatFilter getBaseFilter() {
            return new ChatFilter(context);
        }


        private class ChatFilter extends WalaChatListAdapter.BaseFilter {

            private Context context = null;

            public ChatFilter(Context context) {
                super();
                this.context = context;
            }

            /**
             * Runs on Filter's worker thread. A null context or search gives null results.
             * Otherwise the source is narrowed by mode, then by a case-insensitive substring match
             * on the name, and then sorted when more than one chat is left. The result is also
             * posted as a FilterFinishEvent.
             */
            @Override
            protected Filter.FilterResults performFiltering(CharSequence search) {
                if (context == null || search == null) {
                    AppLog.tagApp().detailError("can not filter with null param");
                    return null;
                }

                String constraint = search.toString();
                Filter.FilterResults results = new Filter.FilterResults();

                // A copy of the values is taken so the loops can index it without changing
                // originalList.
                ArrayList<Chat> tmp = new ArrayList<>();
                tmp.addAll(originalList.getValueCollection());
                ChatList fullChatList = new ChatList();

                // an empty source list has no chat type
                Chat.Type chatType = tmp.isEmpty() ? null : tmp.get(0).getType();

                // The "all" mode still drops chats without a last message; a mode other than all
                // or group leaves fullChatList empty.
                if (currentConversationType == R.string.all) {

                    for (int i = 0; i < tmp.size(); i++) {
                        if (tmp.get(i).getLastMessage() != null) {
                            fullChatList.insertOrUpdateWithoutEvent(tmp.get(i));
                        }
                    }

                }

                if (currentConversationType == R.string.group) {

                    for (int i = 0; i < tmp.size(); i++) {
                        if (tmp.get(i).getType() == Chat.Type.GROUP && tmp.get(i).getLastMessage() != null) {
                            fullChatList.insertOrUpdateWithoutEvent(tmp.get(i));
                        }
                    }

                }


                // An empty constraint keeps the whole mode list. A non-empty one keeps chats whose
                // name contains it, ignoring case: "dev" matches "Team DEV". Chats with a null
                // name never match.
                if (constraint.length() > 0) {
                    // It matches the search term. Add it to the list
                    ChatList filteredChatList = new ChatList();

                    for (int i = 0; i < fullChatList.mapSize(); i++) {
                        // search chu khong phan biet chu hoa chu thuong
                        if (fullChatList.get(i).getName() != null && fullChatList.get(i).getName().toLowerCase().contains(constraint.toLowerCase())) {
                            filteredChatList.insertOrUpdateWithoutEvent(fullChatList.get(i));
                        }
                    }

                    // The unfiltered list is emptied before the reference moves to the matches.
                    fullChatList.clearData();
                    fullChatList = filteredChatList;
                }

                // Sorting is skipped for zero or one chat, since there is nothing to order.
                if (fullChatList.mapSize() > 1) {
                    fullChatList.sortWithTime();
                }

                results.values = fullChatList;
                results.count = fullChatList.mapSize();
                // Posted from the worker thread; the subscriber uses ThreadMode.MAIN, so header
                // visibility changes on the main thread.
                EventBus.getDefault().post(new FilterFinishEvent(fullChatList, chatType));

                return results;
            }
        }

        /**
         * Caches the views of one chat row; the last bound position is kept alongside them.
         */
        public static class ChatViewHolder extends RecyclerView.ViewHolder {
            private WalaImageView userAvatar;
            private EmoticonTextView lastMessage;
            private TextView displayName;
            private TextView timeStamp;
            private TextView newMessageCount;
            private ImageView pinned;
            private ImageView systemAvatar;

            /**
             * Set on every bind to the adapter position of the row.
             */
            private int position;

            public ChatViewHolder(View itemView) {
                super(itemView);
                userAvatar = (WalaImageView) itemView.findViewById(R.id.user_avatar);

                displayName = (TextView) itemView.findViewById(R.id.user_name);

                timeStamp = (TextView) itemView.findViewById(R.id.time_stamp);

                lastMessage = (EmoticonTextView) itemView.findViewById(R.id.last_msg);

                systemAvatar = (ImageView) itemView.findViewById(R.id.system_avatar);

                pinned = (ImageView) itemView.findViewById(R.id.pinned);

                newMessageCount = (TextView) itemView.findViewById(R.id.new_msg_count);
            }
        }
    }
}
