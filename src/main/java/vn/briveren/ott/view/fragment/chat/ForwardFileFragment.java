/*
 * Lets the user pick recent chats as targets for forwarding a file. onStart registers two bus
 * subscribers and fires a chat-list load. Update events change the shared chatList, trim it to
 * twenty entries, pass it to the adapter and re-run its filter. A tap on a row adds or removes a
 * bubble in the quick-search box and records the chat in chooseChatList, which getChoosen returns.
 * The toolbar slides in while any chat is chosen, and the list is narrowed by the radio-selected
 * type and the typed text.
 */
package vn.briveren.ott.view.fragment.chat;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.ChatList;
import vn.briveren.ott.operation.chat.LoadChatListOperation;
import vn.briveren.ott.pubsub.event.ForwardFileEvent;
import vn.briveren.ott.pubsub.event.UpdateChatListViewEvent;
import vn.briveren.ott.pubsub.event.UpdateChatStatusEvent;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.subscriber.ForwardFileSubscriber;
import vn.briveren.ott.pubsub.subscriber.UpdateViewSubscriber;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.utils.widget.chip.BubbleChatEditText;
import vn.briveren.ott.utils.widget.chip.BubbleChatViewContainer;
import vn.briveren.ott.utils.widget.indexablelistview.IndexableListView;
import vn.briveren.ott.view.BaseFragment;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.BaseModel;
import vn.jalvaro.core.move.model.WalaBaseAdapter;
import vn.jalvaro.core.move.utilities.DrawableUtils;

public class ForwardFileFragment extends BaseFragment {
	/**
	 * Starts false so the hide() call in onCreateView runs. It also lets hide() and show() return
	 * early when the toolbar is already in the requested state.
	 */
	private boolean mHide = false;
	private View toolbar;
	private IndexableListView mRecentChatList;
	private BubbleChatViewContainer mQuickSearch;
	private RecentChatListAdapter mRecentChatListAdapter;
	private View mEmptyLayout;
	private RadioGroup mShowGroup;
	private View mFooterView;
	/**
	 * The adapter gets this same object as its original list, and the event handlers change it in
	 * place before handing it back through swapList.
	 */
	private ChatList chatList = new ChatList();
	/**
	 * Chats chosen so far, in tap order; kept in step with the bubbles in mQuickSearch and with
	 * each chat's check flag.
	 */
	private ArrayList<Chat> chooseChatList = new ArrayList<>();
	/**
	 * Holds a string resource id used only as a type tag, R.string.all or R.string.group, which
	 * the adapter's filter compares against.
	 */
	private int currentChatType = R.string.all;
	private String url;
	private String name;
	private long size;

	// The empty layout follows the filtered count, once the async filter has published it.
	private final Filter.FilterListener emptyOnFilter = new Filter.FilterListener() {
		@Override
		public void onFilterComplete(int count) {
			// A filtered count of 0 shows the empty layout; any positive count hides it.
			mEmptyLayout.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
		}
	};

	private UpdateViewSubscriber updateChatListViewSubscriber = new UpdateViewSubscriber() {
		@Subscribe(threadMode = ThreadMode.MAIN)
		@Override
		public void handleUpdateChatListView(UpdateChatListViewEvent event) {
			// Merges the event's map into the shared list and re-sorts by time before it is
			// trimmed and handed to the adapter.
			chatList.insertOrUpdateWithSortViaTime(event.getMap());
			clearChats();
            mRecentChatListAdapter.swapList(chatList);
			// exitSearch runs its own filter first; the filter call below repeats it with
			// emptyOnFilter so the empty layout matches the result.
			exitSearch();

			if (mRecentChatListAdapter != null) {
                mRecentChatListAdapter.getFilter().filter("", emptyOnFilter);
			}
		}

		@Subscribe(threadMode = ThreadMode.MAIN)
		@Override
		public void handleUpdateChatView(UpdateChatViewEvent event) {
			// A null chat in the event means the id was deleted, so the entry is removed instead
			// of updated.
			if (event.getChat() == null) {
                chatList.remove(event.getId());
			} else {
                chatList.update(event.getId(), event.getChat());
                chatList.sortWithTime();
			}

            clearChats();
            mRecentChatListAdapter.swapList(chatList);
			exitSearch();
			if (mRecentChatListAdapter != null) {
                mRecentChatListAdapter.getFilter().filter("", emptyOnFilter);
			}
		}

		@Subscribe(threadMode = ThreadMode.MAIN)
		@Override
		public void handleUpdateChatStatus(UpdateChatStatusEvent event) {
			// Only chats already in the list get the new online flag; ids not found are skipped.
			for (UpdateChatStatusEvent.ChatStatus chatStatus : event.getArrayList()) {
				Chat chat = chatList.get(chatStatus.getChatId());
				if (chat != null) {
					chat.setOnline(chatStatus.isOnline());
				}
			}

            clearChats();
            mRecentChatListAdapter.swapList(chatList);
			exitSearch();
			if (mRecentChatListAdapter != null) {
                mRecentChatListAdapter.getFilter().filter("", emptyOnFilter);
			}
		}
	};

	// Keeps only the first 20 chats of the list
	private void clearChats() {
		// Walks from the end down to index 20, so each removal cannot shift an index still to be
		// visited. Example: with 25 entries, i runs 24, 23, 22, 21, 20, removing five and leaving
		// indices 0 to 19.
		for (int i = chatList.mapSize() - 1; i > 19; i--) {
			chatList.remove(chatList.get(i).getId());
		}
	}

	private ForwardFileSubscriber forwardFileSubscriber = new ForwardFileSubscriber() {
		@Subscribe(threadMode = ThreadMode.MAIN)
		@Override
		public void handleForwardFile(ForwardFileEvent event) {
			// Each event overwrites the previous values, so only the latest forwarded file's url,
			// name and size are kept.
			url = event.getUrl();
			name = event.getName();
			size = event.getSize();
			AppLog.tagApp().detailError("LINK URL bottom msg: " + url);
			AppLog.tagApp().detailError("LINK URL bottom name : " + name);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_forward_file,
				container, false);
		mRecentChatList = (IndexableListView) rootView.findViewById(R.id.forward_file_list);
		mQuickSearch = (BubbleChatViewContainer) rootView.findViewById(R.id.forward_file_quick_search);
		toolbar = rootView.findViewById(R.id.forward_file_bar);
		mFooterView = inflater.inflate(R.layout.create_conversation_footer, mRecentChatList, false);
		mEmptyLayout = rootView.findViewById(R.id.new_chat_list_empty);
		mEmptyLayout.setVisibility(View.GONE);
		mShowGroup = (RadioGroup) rootView
				.findViewById(R.id.forward_file_show_group);

		// Sets mHide and slides the toolbar out, so it starts hidden until a first chat is chosen.
		hide();
		return rootView;
	}

	private void hide() {
		if (mHide) {
			return;
		}
		mHide = true;

		// Slides the toolbar down by 48 dp converted to pixels; at density 2.0 that is 96 px.
		ObjectAnimator toolbarAnim = ObjectAnimator.ofFloat(
				toolbar,
				"translationY",
				0,
				48 * getResources().getDisplayMetrics().density);
		AnimatorSet set = new AnimatorSet();
		set.play(toolbarAnim);
		set.setStartDelay(10);
		set.setDuration(200);
		set.start();

		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// mHide is read again when the animation ends: if show() ran in the meantime, the
				// toolbar is moved back to 0 instead of being set GONE.
				if (mHide)
					toolbar.setVisibility(View.GONE);
				else
					toolbar.animate().translationY(0).setDuration(200);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

		});
	}

	private void show() {
		if (!mHide) {
			return;
		}
		mHide = false;

		// isShown is false once hide() has set the toolbar GONE; if the hide animation is still
		// running, this branch is skipped and the end callback in hide() brings the toolbar back.
		if (!toolbar.isShown()) {
			ObjectAnimator toolbarAnim = ObjectAnimator.ofFloat(
					toolbar,
					"translationY",
					48 * getResources().getDisplayMetrics().density,
					0);
			AnimatorSet set = new AnimatorSet();
			set.play(toolbarAnim);
			set.setStartDelay(10);
			set.setDuration(200);
			set.start();

			toolbar.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Returns the live selection list, not a copy.
     */
    public ArrayList<Chat> getChoosen(){
        return chooseChatList;
    }

	public void exitSearch() {
		if (mShowGroup != null) {
			// Re-checks the radio button that matches currentChatType, then resets the adapter's
			// type and filters with an empty keyword.
			if (currentChatType == R.string.all) {
				mShowGroup.check(R.id.forward_file_list_all);
			} else if (currentChatType == R.string.group) {
				mShowGroup.check(R.id.forward_file_list_group);
			}
		}
		if (mRecentChatListAdapter != null) {
			mRecentChatListAdapter.setCurrentConversationType(this.currentChatType);
            mRecentChatListAdapter.getFilter().filter("");
		}
	}

	public void search(String keyword) {
		if (mRecentChatListAdapter != null) {
			mRecentChatListAdapter.setCurrentConversationType(this.currentChatType);
			// Filters under the current conversation type; an empty keyword returns every chat of
			// that type.
			mRecentChatListAdapter.getFilter().filter(keyword);
		}
	}

	private void closeSearch() {
		// Only acts when the fragment is hosted by HomeActivity.
		if (getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).closeSearchView();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mQuickSearch.setMaxRows(3);

		// Adding the footer before setAdapter makes ListView wrap the adapter so footers can be
		// added later. It is removed right away and re-added only while chats are selected.
		mRecentChatList.addFooterView(mFooterView);

		mRecentChatListAdapter = new RecentChatListAdapter(getActivity(), chatList, currentChatType);
		mRecentChatList.setAdapter(mRecentChatListAdapter);

		mRecentChatList.removeFooterView(mFooterView);

		mRecentChatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Positions at or past the adapter count belong to the footer row, so a tap there
				// is ignored.
				if (position >= mRecentChatListAdapter.getCount()) {
					return;
				}
				Chat tmp = (Chat) mRecentChatListAdapter.getItem(position);
				// With no selections, only the add path applies. Otherwise a checked chat is found
				// in chooseChatList by case-insensitive id, and an unchecked one is added.
				if (chooseChatList.size() > 0) {
					if (tmp.isCheck()) {
						for (int i = 0; i < chooseChatList.size(); i++) {
							if ((chooseChatList.get(i)).getId().equalsIgnoreCase(
									tmp.getId())) {
								// The list entry and check flag change only when the bubble is
								// really removed, and on add only when addBubbleView returns
								// non-null, so bubbles, list and checkboxes stay in step.
								if (mQuickSearch.getBubbleChatEditText().removeBubbleView(tmp)) {
									chooseChatList.remove(i);
									tmp.toggle();
								}
								break;
							}
						}
					} else {
						if (mQuickSearch.getBubbleChatEditText().addBubbleView(tmp) != null) {
							chooseChatList.add(tmp);
							tmp.toggle();
							mQuickSearch.scrollToBottom();
						}
					}
				} else {
					if (mQuickSearch.getBubbleChatEditText().addBubbleView(tmp) != null) {
						chooseChatList.add(tmp);
						tmp.toggle();
						mQuickSearch.scrollToBottom();
					}
				}
                // The toolbar and footer follow whether any chat is chosen; the footer count
                // checks stop a second add or a needless remove.
                if (chooseChatList.size() == 0) {
                    hide();
                    if (mRecentChatList.getFooterViewsCount() > 0) {
                        mRecentChatList.removeFooterView(mFooterView);
                    }
                } else {
                    show();
                    if (mRecentChatList.getFooterViewsCount() <= 0) {
                        mRecentChatList.addFooterView(mFooterView);
                    }
                }
				mRecentChatListAdapter.notifyDataSetChanged();
			}
		});

		mRecentChatList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 0 is SCROLL_STATE_IDLE, so any touch scroll or fling hides the keyboard.
				if (scrollState != 0) {
					Utils.hideSoftKeyBoard(mQuickSearch.getBubbleChatEditText().getEditText(), getActivity());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		mQuickSearch.getBubbleChatEditText()
				.setOnDeleteListener(new BubbleChatEditText.OnDeleteListener() {

					@Override
					public void onDeleteSuccess(ViewGroup bubbleView,
												Chat contact) {
						// Mirrors a bubble deleted from the edit text by unchecking its chat. The
						// chat is looked up in the full loaded list. If it is not
						// there, only the log line runs, but the entry still leaves
						// chooseChatList.
						if (contact != null) {
							for (int i = 0; i < chooseChatList.size(); i++) {
								Chat tmp = chooseChatList.get(i);
								AppLog.tagApp().e("BUBLEVIEW Delete fragment choosen id: " + tmp.getId() + "CHATID: " + contact.getId());
								if (tmp.getId().equalsIgnoreCase(
										contact.getId())) {
									tmp = chatList.get(tmp.getId());
									if (tmp != null) {
										tmp.setCheck(false);
									} else {
										AppLog.tagApp().detailError("tmp null");
									}
									chooseChatList.remove(i);
									break;
								}
							}
							mRecentChatListAdapter.notifyDataSetChanged();
						} else {
							AppLog.tagApp().detailError("contact null");
						}
                        // Deleting the last bubble hides the toolbar and footer; this path never
                        // shows them, because a delete cannot grow the selection.
                        if (chooseChatList.size() == 0) {
                            hide();
                            if (mRecentChatList.getFooterViewsCount() > 0) {
                                mRecentChatList.removeFooterView(mFooterView);
                            }
                        }
					}
				});
		mQuickSearch.getBubbleChatEditText().addTextChangeListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change refilters under the current type; clearing the text restores
                // the full list for that type.
                mRecentChatListAdapter.getFilter().filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mShowGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.forward_file_list_all:
						AppLog.tagApp().e("RADIO all");
						// Stores the new type before refiltering, so the filter and later
						// exitSearch calls use it.
						currentChatType = R.string.all;
						closeSearch();
                        mRecentChatListAdapter.setCurrentConversationType(currentChatType);
                        mRecentChatListAdapter.getFilter().filter("");
						break;
					case R.id.forward_file_list_group:
						AppLog.tagApp().e("RADIO all");
						closeSearch();
						currentChatType = R.string.group;
                        mRecentChatListAdapter.setCurrentConversationType(currentChatType);
                        mRecentChatListAdapter.getFilter().filter("");
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * Shows chats in the forward list. It keeps originalList as the source and filterList as the
	 * shown rows, and its filter builds a fresh ChatList from the source each run.
	 */
	public static class RecentChatListAdapter extends WalaBaseAdapter<ChatList> {
		private int currentConversationType;
		private LayoutInflater inflater;
		private Context context;

		public RecentChatListAdapter(Context context, ChatList originalList, int currentConversationType) {
			super(context, originalList);
			inflater = LayoutInflater.from(context);
			this.context = context;
			this.currentConversationType = currentConversationType;
		}

		public void setCurrentConversationType(int currentConversationType) {
			this.currentConversationType = currentConversationType;
		}

		public ChatList getChatList() {
			return this.filterList;
		}

		@Override
		public int getViewTypeCount() {
			// Matches the four values, 0 to 3, that getItemViewType can return.
			return 4;
		}

		@Override
		public long getItemId(int position) {
			// Ids are row positions, so they change whenever the filter changes the rows.
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Groups and hidden peer chats give 2. A peer whose first member has the flag set
			// gives 1, else 0. A peer whose member lookup throws, or any other type, gives 3.
			Chat chat = (Chat) getItem(position);
			if (chat.getType() == Chat.Type.GROUP)
				return 2;
			else if (chat.getType() == Chat.Type.PEER) {
				if (chat.isHideChat()) {
					return 2;
				} else {
					boolean viettalk_user;
					try {
						viettalk_user = chat.getMembers().get(0).isViettalk_user();
					} catch (Exception e) {
						AppLog.tagApp().detailError("ERROR: " + chat.getName());
						return 3;
					}

					if (viettalk_user)
						return 1;
					else
						return 0;
				}
			} else
				return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View mView = convertView;
			if (null == mView) {
				mView = inflater.inflate(R.layout.forward_file_item, parent, false);
			}
			Chat chat = (Chat) getItem(position);

			binding(mView, position, chat);
			// The chat's selected field picks the highlighted or plain background on each bind.
			if (chat.selected)
				mView.setBackgroundResource(R.drawable.bg_list_item_highlight);
			else
				mView.setBackgroundResource(R.drawable.bg_list_item);

			return mView;
		}

		@Override
		public BaseFilter getBaseFilter() {
			// Returns a new filter on each call, bound to the adapter's context.
			return new ChatFilter(this.context);
		}

		/**
		 * Both lists point at the new object, so all rows show until the next filter run; the
		 * fragment's handlers call the filter right after this.
		 */
		public void swapList(ChatList newList) {
			this.originalList = newList;
			this.filterList = newList;
			notifyDataSetChanged();
		}

		private class ChatFilter extends BaseFilter {

			private Context context = null;

			public ChatFilter(Context context) {
				super();
				this.context = context;
			}

			@Override
			protected FilterResults performFiltering(CharSequence s) {
				FilterResults res = null;
				if (this.context != null && s != null) {
					String keyword = s.toString();
					res = new FilterResults();
					ArrayList<BaseModel> lst = new ArrayList<BaseModel>();
					lst.addAll(originalList.getValueCollection());

					ChatList tmpList = new ChatList();
					// Type all keeps every chat that has a last message; type group keeps only
					// group chats with one. Any other type value gives an empty result.
					if (currentConversationType == R.string.all) {
						for (int i = 0; i < lst.size(); i++) {
							if (((Chat) lst.get(i)).getLastMessage() != null) {
								tmpList.insertOrUpdateWithoutEvent((Chat) lst.get(i));
							}
						}
					}
					if (currentConversationType == R.string.group) {
						for (int i = 0; i < lst.size(); i++) {
							if (((Chat) lst.get(i)).getType() == Chat.Type.GROUP) {
								if (((Chat) lst.get(i)).getLastMessage() != null) {
									tmpList.insertOrUpdateWithoutEvent((Chat) lst.get(i));
								}
							}
						}
					}
					// Case-insensitive substring match on the name: the keyword "an" keeps "Anna"
					// and "Dan". Chats with a null name are dropped.
					if (keyword.length() > 0) {
						ChatList finalList = new ChatList();
						for (int i = 0; i < tmpList.mapSize(); i++) {
							if (tmpList.get(i).getName() != null && tmpList.get(i).getName().toLowerCase().contains(keyword.toLowerCase())) {
								finalList.insertOrUpdateWithoutEvent(tmpList.get(i));
							}
						}
						tmpList.clearData();
						tmpList = finalList;
					}
					// Sorting is skipped for zero or one entry, where order cannot change.
					if (tmpList.mapSize() > 1) {
						tmpList.sortWithTime();
					}

					res.values = tmpList;
					res.count = tmpList.mapSize();
				} else {
					AppLog.tagApp().detailError("can not filter with null param");
				}

				return res;
			}

		}
	}

	/**
	 * Caches a row's avatar, name and checkbox views in the row's tag, so findViewById runs only
	 * on a row's first bind.
	 */
	public static class ChatViewHolder {
		private WalaImageView userAvatar;
		private TextView displayName;
		private CheckBox checkBox;
	}

	private static void binding(View view, int position, Chat chat) {
		ChatViewHolder viewHolder = (ChatViewHolder) view.getTag();
		if (viewHolder == null) {
			viewHolder = new ChatViewHolder();
			view.setTag(viewHolder);
			viewHolder.userAvatar = (WalaImageView) view.findViewById(R.id.forward_file_item_user_avatar);
			viewHolder.displayName = (TextView) view.findViewById(R.id.forward_file_item_username);
			viewHolder.checkBox = (CheckBox) view.findViewById(R.id.forward_file_item_user_check);
		}

		// Rows for chats without a last message are set GONE; the checkbox below is still set in
		// both cases.
		if (chat.getLastMessage() == null) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			viewHolder.displayName.setText(chat.getName());
			// Avatar order: the chat's avatar URI if set, else one generated from the name, else
			// one generated from the id.
			if (TextUtils.isEmpty(chat.getAvatar())) {
				if (!TextUtils.isEmpty(chat.getName())) {
					viewHolder.userAvatar.setImageDrawable(DrawableUtils.generalAvatarWithName(chat.getName()));
				} else if (!TextUtils.isEmpty(chat.getId())) {
					viewHolder.userAvatar.setImageDrawable(DrawableUtils.generalAvatarWithPhone(chat.getId()));
				}
			} else {
				viewHolder.userAvatar.setImageURI(chat.getAvatar());
			}
		}
		viewHolder.checkBox.setChecked(chat.isCheck());
	}

	private void loadData() {
		ChatManager.getInstance().listChatList();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Both subscribers are registered before the load operation fires, so the chat-list events
		// it triggers reach this fragment; onStop unregisters them.
		AppBusManager.instance().register(updateChatListViewSubscriber);
		AppBusManager.instance().register(forwardFileSubscriber);
		new LoadChatListOperation().fire();
	}

	@Override
	public void onStop() {
		AppBusManager.getInstance().unregister(updateChatListViewSubscriber);
		AppBusManager.getInstance().unregister(forwardFileSubscriber);
		super.onStop();
	}
}
