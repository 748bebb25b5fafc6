/*
 * Shows the user's blocked contacts in a fragment and lets them unblock one or filter the list
 * from an action-bar search box. The fragment first fills its list from the local database, then
 * fires ListBlockedContactsOperation on start and on pull-to-refresh. Results arrive as bus events
 * that merge into or remove from the same list before the adapter is notified. Search text goes
 * from the activity's SearchView listener to the fragment's search or exitSearch, which run the
 * adapter's filter.
 */
package vn.briveren.ott.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.ContactList;
import vn.briveren.ott.operation.contact.BlockContactOperation;
import vn.briveren.ott.operation.contact.ListBlockedContactsOperation;
import vn.briveren.ott.pubsub.event.BlockContactEvent;
import vn.briveren.ott.pubsub.event.UnBlockContactEvent;
import vn.briveren.ott.pubsub.event.UpdateBlockListViewEvent;
import vn.briveren.ott.pubsub.subscriber.BlockOrUnBlockContactSubscriber;
import vn.briveren.ott.pubsub.subscriber.UpdateViewSubscriber;
import vn.briveren.ott.utils.dialog.AskConfirmDialog;
import vn.briveren.ott.utils.dialog.OnConfirmDialogAction;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.BaseFragment;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.WalaBaseAdapter;
import vn.jalvaro.core.move.utilities.ByteStringUtils;
import vn.jalvaro.core.move.utilities.DrawableUtils;
import vn.jalvaro.core.move.utilities.StringUtils;

public class BlockedListActivity extends BaseActivity {
	/**
	 * Set in onCreateOptionsMenu, so it stays null until the menu exists or if the item has no
	 * action view; getSearchText falls back to "" in that case.
	 */
	private SearchView mSearchView = null;

	public static class BlockedListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
		private TextView blockListEmpty = null;
		/**
		 * One list is shared by the adapter (as its unfiltered source), the bus handlers and
		 * showHideBlockList, so each change to it is followed by notifyDataSetChanged.
		 */
		private ContactList blockList = new ContactList();
		private ListView mListView;
		private BlockedListAdapter mAdapter;
		private SwipeRefreshLayout mSwipeRefreshLayout;

		@Override
		public void onStart() {
			super.onStart();
			// Subscribers are registered here and removed in onStop, so events only touch views
			// while the fragment is started; registering before loadData lets the operation's
			// reply reach this fragment.
			AppBusManager.getInstance().register(updateBlockListViewSubscriber);
			AppBusManager.getInstance().register(unBlockContactSubscriber);
			loadData();
		}

		@Override
		public void onStop() {
			super.onStop();
			AppBusManager.getInstance().unregister(updateBlockListViewSubscriber);
			AppBusManager.getInstance().unregister(unBlockContactSubscriber);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The views kept here are used later by onActivityCreated and the bus handlers, which
			// assume this method has already run.
			View view = inflater.inflate(R.layout.blocked_list, container, false);
			mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
			mListView = (ListView) view.findViewById(R.id.blocked_list);
			blockListEmpty = (TextView) view.findViewById(R.id.block_list_empty);
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Seeds the list from the database without events, so stored contacts appear before
			// the operation fired in onStart answers.
			Map<String, Contact> tmp = SqlDatabaseManager.getInstance().getBlockList();
			blockList.insertOrUpdateWithoutEvent(tmp);
			showHideBlockList();
			mAdapter = new BlockedListAdapter(getActivity(), blockList);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
			mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

				@Override
				public void onRefresh() {
					loadData();
				}
			});
		}

		/**
		 * Only starts the operation; the list is filled when UpdateBlockListViewEvent arrives, and
		 * that handler also stops the refresh spinner.
		 */
		private void loadData() {
			new ListBlockedContactsOperation().fire();
		}

		/**
		 * Needs mAdapter, which exists only after onActivityCreated.
		 */
		public void search(String text) {
			mAdapter.getFilter().filter(text);
		}

		/**
		 * An empty constraint takes the filter's early branch, which restores the whole list.
		 */
		public void exitSearch() {
			mAdapter.getFilter().filter("");
		}

		/**
		 * Runs on the main thread because it touches views; merges the event's map into the list
		 * and ends both the refresh and progress indicators.
		 */
		private UpdateViewSubscriber updateBlockListViewSubscriber = new UpdateViewSubscriber() {
			@Override
			@Subscribe(threadMode = ThreadMode.MAIN)
			public void handleUpdateBlockListView(UpdateBlockListViewEvent event) {
				blockList.insertOrUpdateWithSortViaTime(event.getMap());
				showHideBlockList();
				mAdapter.notifyDataSetChanged();
				mSwipeRefreshLayout.setRefreshing(false);
				hideProgressDialog();
			}
		};
		/**
		 * Unblocking removes the contact by id, and blocking adds it, so the screen follows
		 * changes made elsewhere without reloading.
		 */
		private final BlockOrUnBlockContactSubscriber unBlockContactSubscriber = new BlockOrUnBlockContactSubscriber() {
			@Override
			@Subscribe(threadMode = ThreadMode.MAIN)
			public void onUnBlockContact(UnBlockContactEvent event) {
				blockList.remove(event.getContact().getId());
				showHideBlockList();
				mAdapter.notifyDataSetChanged();
				mSwipeRefreshLayout.setRefreshing(false);
				hideProgressDialog();
			}

			@Override
			@Subscribe(threadMode = ThreadMode.MAIN)
			public void onBlockContact(BlockContactEvent event) {
				blockList.addWithSortViaNameWithoutEvent(event.getContact());
				showHideBlockList();
				mAdapter.notifyDataSetChanged();
			}
		};

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Contact contact = (Contact) parent.getItemAtPosition(position);

		}
		/**
		 * Checks the full list's size, not the filtered result, so a search with no hits still
		 * shows the list area rather than the empty message.
		 */
		private void showHideBlockList() {
			if (blockList.mapSize() > 0) {
				mSwipeRefreshLayout.setVisibility(View.VISIBLE);
				blockListEmpty.setVisibility(View.GONE);
			} else {
				mSwipeRefreshLayout.setVisibility(View.GONE);
				blockListEmpty.setVisibility(View.VISIBLE);
			}
		}

		private class ViewHolder {
			private WalaImageView avatar;
			private TextView name;
			private ImageView unblock;
		}

		/**
		 * The ViewHolder is kept in the view's tag, so findViewById runs only the first time a
		 * recycled row is bound.
		 */
		private void binding(View view, final Contact contact) {
			ViewHolder v = (ViewHolder) view.getTag();
			if (v == null) {
				v = new ViewHolder();
				view.setTag(v);
				// bind data to slot
				v.avatar = (WalaImageView) view.findViewById(R.id.user_avatar);
				v.name = (TextView) view.findViewById(R.id.user_name);
				v.unblock = (ImageView) view.findViewById(R.id.unblock);

				view.setTag(v);
			}

			// With no avatar URI, a drawable is generated from the name, or from the phone number
			// when the name is empty.
			if (contact.getAvatar().equals("")) {
				if (StringUtils.isEmpty(contact.getName())) {
					v.avatar.setImageDrawable(DrawableUtils.generalAvatarWithPhone(contact.getTel()));
				} else {
					v.avatar.setImageDrawable(DrawableUtils.generalAvatarWithName(contact.getName()));
				}
			} else {
				v.avatar.setImageURI(contact.getAvatar());
			}
			// Falls back to the phone number when the name is null or empty; a contact with name
			// "" and tel "0912" shows "0912".
			final String shownName = (contact.getName() != null && !StringUtils.isEmpty(contact.getName()) ? contact.getName()
					: contact.getTel());
			v.name.setText(shownName);
			v.unblock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unblocking needs confirmation; on accept the operation gets the phone number
					// and the contact's key block run through walaDecodeToByteString. The row is
					// not removed here: the list changes only when an UnBlockContactEvent is
					// handled.
					AskConfirmDialog dialog = AskConfirmDialog.init(getString(R.string.un_block_contact, shownName),
							new OnConfirmDialogAction() {
						@Override
						public void onAccept() {
							new BlockContactOperation(contact.getTel(), ByteStringUtils.walaDecodeToByteString(contact
									.getKeyBlock())).fire();
						}
						@Override
						public void onCancel() {
						}
					});

					dialog.show(getFragmentManager(), "ConfirmBlockContact");

				}
			});
		}

		public class BlockedListAdapter extends WalaBaseAdapter<ContactList> {

			public BlockedListAdapter(Context context, ContactList list) {
				super(context, list);
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// Reuses the recycled row when one is passed in and inflates only otherwise.
				if (view == null) {
					view = inflater.inflate(R.layout.blocked_list_item, parent, false);
				}
				Contact contact = (Contact) getItem(position);
				// A null item is logged and its row returned without binding.
				if (contact == null)
				{
					AppLog.tagApp().detailError("contact null");
				}
				else
				{
					binding(view, contact);
				}
				return view;
			}

			@Override
			public BaseFilter getBaseFilter() {
				return new BlockListFilter();
			}

			private class BlockListFilter extends BaseFilter {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					if (constraint == null) {
						AppLog.tagApp().detailError("can not filter with null param");
						return null;
					}
					// Matching ignores case because both the query and the compared fields are
					// lower-cased.
					String searchStr = constraint.toString().toLowerCase();

					FilterResults results = new FilterResults();
					// An empty query returns originalList itself, so clearing the search shows
					// every stored contact again.
					if (searchStr.length() <= 0) {
						results.values = originalList;
						results.count = originalList.mapSize();
						return results;
					}

					// A contact matches if its name contains the query, or else its phone number;
					// the else-if adds each contact at most once. For example, "09" matches tel
					// "0912" even when the name does not contain it.
					ContactList newList = new ContactList();
					List<Contact> tmpList = new ArrayList<Contact>();
					tmpList.addAll(originalList.getValueCollection());
					for (int i = 0; i < tmpList.size(); i++) {
						if (tmpList.get(i).getName() != null
								&& tmpList.get(i).getName().toLowerCase().toLowerCase().contains(searchStr)) {
							newList.insertOrUpdateWithoutEvent(tmpList.get(i));
						} else if (tmpList.get(i).getTel().toLowerCase().toLowerCase().contains(searchStr)) {
							newList.insertOrUpdateWithoutEvent(tmpList.get(i));
						}
					}

					results.values = newList;
					results.count = newList.mapSize();
					return results;
				}
			}
		};

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.block_list);

		BlockedListFragment listFragment = new BlockedListFragment();
		// Putting the fragment in android.R.id.content is what lets the menu listeners find it
		// with findFragmentById on that id.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, listFragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.blocked_list_menu, menu);

		MenuItem searchItem = menu.findItem(R.id.action_search);
		mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		if (mSearchView != null) {
			mSearchView.setQueryHint(getString(R.string.search));
			mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextChange(String s) {
					// The fragment is looked up on each change and cast only after an instanceof
					// check, so no reference to it is held here.
					Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.content);
					if (f instanceof BlockedListFragment) {
						// Empty text restores the full list and returns false; any other text
						// filters and returns true.
						if (StringUtils.isEmpty(s)) {
							((BlockedListFragment) f).exitSearch();
							return false;
						} else {
							((BlockedListFragment) f).search(s);
						}
					}
					return true;
				}

				@Override
				public boolean onQueryTextSubmit(String s) {
					// Filtering already runs on each text change, so submit does nothing extra.
					return false;
				}
			});

			// The close button clears both the edit text and the query, collapses the view, and
			// restores the full list in the fragment.
			final ImageView closeIcon = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
			closeIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText et = (EditText) mSearchView.findViewById(R.id.search_src_text);
					et.setText("");
					mSearchView.setQuery("", false);
					mSearchView.onActionViewCollapsed();

					Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.content);
					if (f instanceof BlockedListFragment) {
						((BlockedListFragment) f).exitSearch();
					}
				}
			});
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Returns the SearchView's current query, or "" when no menu has been created.
	 */
	public String getSearchText() {
		if (mSearchView != null) {
			return mSearchView.getQuery().toString();
		}

		return "";
	}

}
