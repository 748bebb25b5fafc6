/*
 * Keeps the open chat's message list in mMessageList, which the fragment owns and
 * MessageListAdapter reads, and refreshes the adapter after every change. Bus events arrive on the
 * main thread while the fragment is started, and each handler turns an event into list changes and
 * scrolling. mLoadingMore and mNoMore gate the load-more requests and change how a list update
 * scrolls. mResumed decides whether an incoming message marks the chat read. onCreateView must run
 * before onActivityCreated, which builds the adapter, so every handler first checks that mAdapter
 * is set.
 */
package vn.briveren.ott.view.fragment.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import vn.briveren.ott.R;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.model.messsage.MessageList;
import vn.briveren.ott.model.others.SortMessage;
import vn.briveren.ott.operation.chat.MarkReadAllOperation;
import vn.briveren.ott.operation.message.LoadMoreMessageOperation;
import vn.briveren.ott.pubsub.event.DowloadFileEvent;
import vn.briveren.ott.pubsub.event.LoadMoreEvent;
import vn.briveren.ott.pubsub.event.TypingEvent;
import vn.briveren.ott.pubsub.event.UpdateMessageListViewEvent;
import vn.briveren.ott.pubsub.event.UpdateMessageViewEvent;
import vn.briveren.ott.pubsub.subscriber.DownloadFileSubscriber;
import vn.briveren.ott.pubsub.subscriber.LoadMoreSubscriber;
import vn.briveren.ott.pubsub.subscriber.TypingEventSubcriber;
import vn.briveren.ott.pubsub.subscriber.UpdateMessageListViewSubscriber;
import vn.briveren.ott.pubsub.subscriber.UpdateMessageViewSubscriber;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.BaseFragment;
import vn.briveren.ott.view.adapter.MessageListAdapter;
import vn.jalvaro.core.move.component.AppBusManager;

/**
 * Message list of the open chat (ChatManager's chat), newest at the bottom under sticky day
 * headers. It fills from UpdateMessageListViewEvent, adds, changes and removes single rows on
 * UpdateMessageViewEvent, loads older messages when scrolled to the top, shows who is typing and
 * marks the chat read while it is on screen. Subclasses get a hook for each sent and received
 * message and for a long press on a row.
 */
public abstract class BaseChatFragment extends BaseFragment {

    /**
     * The typing line hides this long after the last typing event for the chat.
     */
    private static final long TYPING_SHOWN_MS = 5000;

    protected StickyListHeadersListView mListView;
    protected MessageListAdapter mAdapter;
    protected final MessageList mMessageList = new MessageList();
    private TextView mTyping;
    /**
     * Bound to the main looper; it is used only to post and cancel mHideTyping.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when a load-more request is fired. It is cleared by the LoadMoreEvent reply or by
     * onStop, and while it is set, updates keep the scroll position instead of jumping to the
     * bottom.
     */
    private boolean mLoadingMore = false;
    /**
     * Copied from the latest LoadMoreEvent; while it is true, scrolling to the top fires no more
     * requests.
     */
    private boolean mNoMore = false;
    /**
     * True only between onResume and onPause, so newly received messages mark the chat read only
     * while it is on screen.
     */
    private boolean mResumed = false;

    private final Runnable mHideTyping = new Runnable() {
        @Override
        public void run() {
            if (mTyping != null) {
                mTyping.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Called from handleUpdateMessage only for a message of the user's own that was not in the
     * list before.
     */
    public abstract void handleSentMessage();

    /**
     * Called only for a message from someone else that was not in the list before, after the
     * typing line is hidden.
     */
    public abstract void handleReceivedMessage();

    protected abstract boolean onMessageItemLongClick(AdapterView<?> parent, View view, int position, long id);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_message_list, container, false);
        mListView = (StickyListHeadersListView) view.findViewById(R.id.chat_message_list);
        mTyping = (TextView) view.findViewById(R.id.chat_message_typing);
        // Starting from the bottom with normal transcript mode keeps the newest message in view,
        // and the list follows new rows only when it is already scrolled to the end.
        mListView.setStackFromBottom(true);
        mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here instead of in onCreateView because it needs the activity as a BaseActivity.
        mAdapter = new MessageListAdapter((BaseActivity) getActivity(), getActivity(), mMessageList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return onMessageItemLongClick(parent, view, position, id);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // onScroll also fires after layouts and refreshes, not only on user drags, so
            // loadMore's own guards keep it to one request at a time.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reaching the oldest shown message asks for older ones, one request at a time.
                if (firstVisibleItem == 0 && totalItemCount > 0 && visibleItemCount < totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events posted while the fragment is stopped are not delivered; the five subscriptions
        // are undone in onStop.
        AppBusManager.getInstance().register(updateMessageListViewSubscriber);
        AppBusManager.getInstance().register(updateMessageViewSubscriber);
        AppBusManager.getInstance().register(typingSubscriber);
        AppBusManager.getInstance().register(loadMoreSubscriber);
        AppBusManager.getInstance().register(downloadFileSubscriber);
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        // Every return to the screen marks the chat read, if anything in it is unread.
        markRead();
    }

    @Override
    public void onPause() {
        mResumed = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        AppBusManager.getInstance().unregister(updateMessageListViewSubscriber);
        AppBusManager.getInstance().unregister(updateMessageViewSubscriber);
        AppBusManager.getInstance().unregister(typingSubscriber);
        AppBusManager.getInstance().unregister(loadMoreSubscriber);
        AppBusManager.getInstance().unregister(downloadFileSubscriber);
        // A pending hide is dropped so it does not run against a stopped view.
        mHandler.removeCallbacks(mHideTyping);
        // Clearing the flag here matters because a LoadMoreEvent that arrives while unregistered
        // is missed; without this, loadMore would stay blocked after the next start.
        mLoadingMore = false;
        super.onStop();
    }

    private Chat currentChat() {
        ChatManager manager = ChatManager.getInstance();
        // Null when there is no ChatManager or it has no active chat; callers treat that as
        // nothing to do.
        return manager != null && manager.active() ? manager.getChat() : null;
    }

    private void loadMore() {
        Chat chat = currentChat();
        // No request goes out while one is in flight, after the server has said there is no more,
        // without an open chat, or with an empty list that has no first message to anchor on.
        if (mLoadingMore || mNoMore || chat == null || mMessageList.mapSize() == 0) {
            return;
        }
        mLoadingMore = true;
        // The first message in the list is passed as the point from which older messages are
        // fetched.
        new LoadMoreMessageOperation(chat, mMessageList.get(0)).fire();
    }

    /**
     * Tells the server that everything in the open chat has been read, when something is unread.
     */
    private void markRead() {
        Chat chat = currentChat();
        // The read request is sent only when the chat has an unread count above zero or is marked
        // unread, so a chat that is already read causes no call.
        if (chat != null && (chat.getUnReadCount() > 0 || chat.isMarkUnread())) {
            new MarkReadAllOperation(chat.getId()).fire();
        }
    }

    private void handleUpdateMessageList(UpdateMessageListViewEvent event) {
        if (mAdapter == null || event.getMap() == null) {
            return;
        }
        if (event.getClearOldData()) {
            mMessageList.clearData();
        }
        // Read before inserting, since inserting shifts the row positions.
        int firstVisible = mListView.getFirstVisiblePosition();
        // The count of messages newly added is what the scroll correction below uses.
        int added = mMessageList.insertOrUpdateWithSort(event.getMap(), new SortMessage());
        mAdapter.refresh();
        // Older messages put in front keep the row that was on screen in place.
        if (mLoadingMore && added > 0) {
            // For example, with the top row at position 0 and 20 older messages put in front,
            // selecting 20 keeps the same message at the top.
            mListView.setSelection(firstVisible + added);
        } else if (!mLoadingMore) {
            // Ordinary updates jump to the newest row. A load-more reply that adds nothing leaves
            // the position as it is.
            mListView.setSelection(mAdapter.getCount() - 1);
        }
    }

    private void handleUpdateMessage(UpdateMessageViewEvent event) {
        if (mAdapter == null || TextUtils.isEmpty(event.getId())) {
            return;
        }
        Message message = event.getMessage();
        // A null message in the event means the message with that id is removed.
        if (message == null) {
            mMessageList.remove(event.getId());
            mAdapter.refresh();
            return;
        }
        Chat chat = currentChat();
        // Messages of another chat are ignored; a message with no chat id is still taken.
        if (chat != null && message.getChatId() != null && !message.getChatId().equals(chat.getId())) {
            return;
        }
        // Checked before the insert, because afterwards the id would always be found.
        boolean isNew = mMessageList.get(event.getId()) == null;
        mMessageList.insertOrUpdateWithSort(Collections.singletonMap(event.getId(), message), new SortMessage());
        mAdapter.refresh();
        if (isNew) {
            mListView.setSelection(mAdapter.getCount() - 1);
            if (message.isMine()) {
                handleSentMessage();
            } else {
                if (mTyping != null) {
                    // A message from the other side ends any typing notice at once instead of
                    // waiting for the timer.
                    mTyping.setVisibility(View.GONE);
                }
                handleReceivedMessage();
                if (mResumed) {
                    markRead();
                }
            }
        }
    }

    private void handleTyping(TypingEvent event) {
        Chat chat = currentChat();
        // Typing events are shown only when they belong to the chat now open.
        if (mTyping == null || chat == null || event.getChat() == null || !chat.getId().equals(event.getChat().getId())) {
            return;
        }
        Contact contact = event.getContact();
        String who = "";
        if (contact != null) {
            who = !TextUtils.isEmpty(contact.getName()) ? contact.getName() : contact.getTel();
        }
        mTyping.setText(getString(R.string.chat_typing, who == null ? "" : who));
        mTyping.setVisibility(View.VISIBLE);
        // Cancelling before posting restarts the timer, e.g. typing events at 0 s and 3 s hide the
        // line at 8 s.
        mHandler.removeCallbacks(mHideTyping);
        mHandler.postDelayed(mHideTyping, TYPING_SHOWN_MS);
    }

    private final UpdateMessageListViewSubscriber updateMessageListViewSubscriber = new UpdateMessageListViewSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onUpdateMessageListView(UpdateMessageListViewEvent event) {
            handleUpdateMessageList(event);
        }
    };

    private final UpdateMessageViewSubscriber updateMessageViewSubscriber = new UpdateMessageViewSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onUpdateMessageView(UpdateMessageViewEvent event) {
            handleUpdateMessage(event);
        }
    };

    private final TypingEventSubcriber typingSubscriber = new TypingEventSubcriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void handleTyping(TypingEvent typingEvent) {
            BaseChatFragment.this.handleTyping(typingEvent);
        }
    };

    private final LoadMoreSubscriber loadMoreSubscriber = new LoadMoreSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onLoadMore(LoadMoreEvent loadMoreEvent) {
            // The reply ends the request in flight, so the next scroll to the top may ask again
            // unless the event says there is no more.
            mLoadingMore = false;
            mNoMore = loadMoreEvent.getNoMore();
        }
    };

    private final DownloadFileSubscriber downloadFileSubscriber = new DownloadFileSubscriber() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onDownloadCompleted(DowloadFileEvent dowloadFileEvent) {
            if (mAdapter != null) {
                // The adapter is told which file message finished downloading, then redrawn so
                // that row shows the file as downloaded.
                mAdapter.setDownloadFileCompleted(dowloadFileEvent.getFileMessage());
                mAdapter.refresh();
            }
        }
    };
}
