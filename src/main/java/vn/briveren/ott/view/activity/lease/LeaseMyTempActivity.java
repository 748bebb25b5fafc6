/*
 * Lists the user's temporary phone numbers and opens a detail screen for the one tapped. The
 * activity only hosts LeaseMyTempFragment. The fragment starts a LoadMyNumberOperation on every
 * resume and on each pull-to-refresh. The result comes back as a MyNumberEvent on the app bus and
 * reaches myNumberSubscriber on the main thread while the fragment is started. The subscriber
 * copies the event map's values into a new list and swaps it into the adapter. Tapping a row
 * passes that row's number to LeaseMyTempDetailActivity.
 */
package vn.briveren.ott.view.activity.lease;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.R;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.model.lease.TempPhone;
import vn.briveren.ott.operation.lease.LoadMyNumberOperation;
import vn.briveren.ott.pubsub.event.MyNumberEvent;
import vn.briveren.ott.pubsub.subscriber.MyNumberSubscriber;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.BaseFragment;
import vn.jalvaro.core.move.component.AppBusManager;

public class LeaseMyTempActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.lease_registered_temp);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
		.beginTransaction();
		LeaseMyTempFragment listFragment = new LeaseMyTempFragment();
		// replace, not add, so any fragment already in the content container is removed rather
		// than stacked under the new one; no layout is set, so the fragment's view is the whole
		// content.
		fragmentTransaction.replace(android.R.id.content, listFragment);
		fragmentTransaction.commit();
	}
	
	public static class LeaseMyTempFragment extends BaseFragment  {
		/**
		 * This is only the starting list. swapItems replaces the adapter's reference, so later
		 * data lives only in the adapter and this field stays empty.
		 */
		private ArrayList<TempPhone> tempPhones = new ArrayList<TempPhone>();
		private SwipeRefreshLayout mSwipeLayout;
		private ListView mList;
		private View mEmptyFrame;
		private MyTempAdapter mAdapter;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {			
			// The cast relies on the layout's root view being the SwipeRefreshLayout itself.
			mSwipeLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.lease_my_temp, container, false);
			mSwipeLayout.setColorSchemeResources(R.color.colorAccent);
			mList = (ListView) mSwipeLayout.findViewById(R.id.lease_my_temp_list);
			mEmptyFrame = mSwipeLayout.findViewById(R.id.my_number_list_empty);
			mList.setEmptyView(mEmptyFrame);
			return mSwipeLayout;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			mAdapter = new MyTempAdapter(this.getActivity(), tempPhones);
			mList.setAdapter(mAdapter);
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// getItem returns null for a position at or past the end of the list, so the
					// click is ignored then.
					TempPhone phone = mAdapter.getItem(position);
					if (phone == null)
						return;
					// Only the number is passed; the detail screen looks the record up again from
					// local storage.
					ViewManager.getInstance().showPage(LeaseMyTempDetailActivity.class, phone.getNumber());
				}
			});
			
			mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// The refresh spinner keeps turning until onMyNumber calls
					// setRefreshing(false).
					new LoadMyNumberOperation().fire();
				}
			});
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// Fires again on every return, for example back from the detail screen, so changes
			// made there show up. onStart has already registered the subscriber by the time this
			// runs.
			new LoadMyNumberOperation().fire();
		}
		
		@Override
		public void onStart() {
			super.onStart();
			AppBusManager.instance().register(myNumberSubscriber);
		}

		@Override
		public void onStop() {
			// Events posted while stopped are not received; the reload in onResume covers that
			// gap.
			AppBusManager.instance().unregister(myNumberSubscriber);
			super.onStop();
		}
		
		private final MyNumberSubscriber myNumberSubscriber = new MyNumberSubscriber() {

			@Subscribe(threadMode = ThreadMode.MAIN)
			@Override
			public void onMyNumber(MyNumberEvent myNumberEvent) {
				// The spinner stops on every event, whether or not it carries data.
				mSwipeLayout.setRefreshing(false);
				if (myNumberEvent.getMap() != null) {
					// Row order follows the map's entry iteration order. A map with 3 entries
					// gives 3 rows. With a null map the adapter keeps its previous rows.
					ArrayList<TempPhone> newTempPhones = new ArrayList<TempPhone>();
					for (Map.Entry<String, TempPhone> tempPhoneEntry : myNumberEvent.getMap().entrySet()) {
						newTempPhones.add(tempPhoneEntry.getValue());
					}
					mAdapter.swapItems(newTempPhones);
				} else {
					mList.setEmptyView(mEmptyFrame);
				}
			}
		};
		
		/**
		 * A static class, so it holds no fragment reference; row drawing is left to the static
		 * binding method.
		 */
		private static class MyTempAdapter extends BaseAdapter {
			private LayoutInflater inflater;
			private ArrayList<TempPhone> tempPhones;
			public MyTempAdapter(FragmentActivity activity, ArrayList<TempPhone> tempPhones) {
				inflater = LayoutInflater.from(activity);
				this.tempPhones = tempPhones;
			}
			
			public void swapItems(ArrayList<TempPhone> tempPhones) {
				this.tempPhones = tempPhones;
				notifyDataSetChanged();
		    }
			
			@Override
			public int getCount() {
				// A null list counts as 0 rows, so the ListView shows its empty view.
				return tempPhones==null ? 0 : tempPhones.size();
			}

			@Override
			public TempPhone getItem(int position) {
				if(tempPhones==null || tempPhones.size() <= position ){
					return null;
				}
				return tempPhones.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The id is just the position, so ids change whenever the list is swapped.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused as is; binding finds its cached holder in the view tag.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.lease_my_temp_item, parent, false);
				}
				TempPhone temp = getItem(position);
				binding(convertView, temp);
				return convertView;
			}
			
		}
		
		/**
		 * Precondition: temp and its tariff are non-null, since getTariff().getId() is
		 * dereferenced. The first call on a new row view looks up its children once and stores
		 * them as a ViewHolder tag.
		 */
		public static void binding(View v, TempPhone temp) {
			ViewHolder holder = (ViewHolder) v.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				v.setTag(holder);
				holder.icon = (ImageView) v.findViewById(R.id.lease_my_temp_item_icon);
				holder.alias = (TextView) v.findViewById(R.id.lease_my_temp_item_alias);
				holder.number = (TextView) v.findViewById(R.id.lease_my_temp_item_number);
				holder.isDefault = (TextView) v.findViewById(R.id.lease_my_temp_item_default);
				holder.status = (ImageView) v.findViewById(R.id.lease_my_temp_item_status);
			}
			int tariff = temp.getTariff().getId();
			// Tariff id 8 gets one icon and every other id the other.
			if (tariff == 8) {
				holder.icon.setImageResource(R.drawable.ic_so_chon);
			} else {
				holder.icon.setImageResource(R.drawable.ic_so_tam);
			}
			// Every visibility is set in both directions because recycled rows carry the state of
			// the row drawn before them.
			holder.status.setVisibility(temp.getStatus() == 4 ? View.VISIBLE : View.GONE);
			// With no alias, "+" plus the number becomes the main label and the second line is
			// hidden. For number 123 with no alias, the row shows "+123".
			if (TextUtils.isEmpty(temp.getAlias())) {
				holder.alias.setText("+" + temp.getNumber());
				holder.number.setVisibility(View.GONE);
			} else {
				holder.alias.setText(temp.getAlias());
				holder.number.setText("+" + temp.getNumber());
				holder.number.setVisibility(View.VISIBLE);
			}
			
			holder.isDefault.setVisibility(temp.isDefault() ? View.VISIBLE : View.GONE);
		}
		
		public static class ViewHolder {
			ImageView icon;
			TextView alias;
			TextView number;
			TextView isDefault;
			ImageView status;
		}
	}
}
