/*
 * Shows a fixed three-entry menu in a list and opens a screen for the tapped entry. onCreateView
 * inflates the layout and attaches an empty ListMenuFunctionAdapter. onActivityCreated then fills
 * the shared menuItems list once, sorts it by each entry's position value, hands that same list to
 * the adapter and installs a click listener. The listener switches on the row index, so the row
 * order left by the sort decides which activity ViewManager opens.
 */
package vn.briveren.ott.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import vn.briveren.ott.R;
import vn.briveren.ott.component.ViewManager;
import vn.briveren.ott.view.activity.NearbyActivity;
import vn.briveren.ott.view.activity.ShakeHandActivity;
import vn.briveren.ott.view.activity.social.NewFeedActivity;

public class MoreScreenFragment extends HomeFragment {
    /**
     * Sort keys for the menu rows: after sorting, NEARBY is row 0, SHAKEHAND row 1 and FOLLOW_LIST
     * row 2.
     */
    public static final int MENU_NEARBY = 0;
    public static final int MENU_SHAKEHAND = 1;
    public static final int MENU_FOLLOW_LIST = 2;

    /**
     * Lives as long as the fragment instance, so it is filled only while empty, and this same
     * instance is what the adapter reads.
     */
    private ArrayList<MoreScreenFunction> menuItems = new ArrayList<>();
    private ListView mListView = null;
    private ListMenuFunctionAdapter mAdapter = null;

    public MoreScreenFragment() {
    }

    public static MoreScreenFragment newInstance() {
        MoreScreenFragment fragment = new MoreScreenFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_screen, container, false);
        mListView = view.findViewById(R.id.more_screen_list);
        // The adapter starts with no data, so getCount returns 0 until swapDatasource runs in
        // onActivityCreated.
        mAdapter = new ListMenuFunctionAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewCompat.setNestedScrollingEnabled(mListView, true);
        // The size check prevents duplicate entries when onActivityCreated runs again for a
        // recreated view on the same fragment instance.
        if (menuItems.size() == 0) {
            menuItems.add(new MoreScreenFunction(MENU_NEARBY, R.string.nearby, R.drawable.ic_more_nearby));
            menuItems.add(new MoreScreenFunction(MENU_SHAKEHAND, R.string.shake_hand, R.drawable.ic_more_shakehand));
            menuItems.add(new MoreScreenFunction(MENU_FOLLOW_LIST, R.string.list_follow, R.drawable.ic_more_follow));
        }
        Collections.sort(menuItems, new Comparator<MoreScreenFunction>() {
            @Override
            public int compare(MoreScreenFunction lhs, MoreScreenFunction rhs) {
                // Subtraction gives ascending order by position; with the values 0, 1 and 2 the
                // differences stay far from int overflow.
                return lhs.getPosition() - rhs.getPosition();
            }
        });
        mAdapter.swapDatasource(menuItems);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch uses the row index, not the entry's position field. After the sort, row
                // 0 opens Nearby, row 1 opens ShakeHand and row 2 opens NewFeedActivity; any other
                // index does nothing.
                switch (position) {
                    case 0:
                        ViewManager.getInstance().showPage(NearbyActivity.class);
                        break;
                    case 1:
                        ViewManager.getInstance().showPage(ShakeHandActivity.class);
                        break;
                    case 2:
                        ViewManager.getInstance().showPage(NewFeedActivity.class);
                        break;
                }
            }
        });
    }

    /**
     * Immutable data for one menu row: its sort key plus the string and drawable resource ids the
     * adapter shows.
     */
    public static class MoreScreenFunction {
        private int position;
        private int nameResId;
        private int leftResId;

        public MoreScreenFunction(int position, int nameResId, int leftResId) {
            this.position = position;
            this.nameResId = nameResId;
            this.leftResId = leftResId;
        }

        public int getPosition() {
            return position;
        }

        public int getNameResId() {
            return nameResId;
        }

        public int getLeftResId() {
            return leftResId;
        }
    }

    public static class ListMenuFunctionAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<MoreScreenFunction> menuItems;
        private DisplayMetrics metrics;

        public ListMenuFunctionAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            metrics = context.getResources().getDisplayMetrics();
        }

        @Override
        public int getCount() {
            // menuItems stays null until the first swapDatasource call, so no rows show before
            // then.
            return menuItems == null ? 0 : menuItems.size();
        }

        /**
         * Keeps a reference to the caller's list, so later changes to that list show after the
         * next notify. A null argument keeps the current data and only marks the data set invalid.
         */
        public void swapDatasource(ArrayList<MoreScreenFunction> menuItems) {
            if (menuItems != null) {
                this.menuItems = menuItems;
                this.notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        @Override
        public MoreScreenFunction getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Only a freshly inflated row gets a new ViewHolder stored as its tag. A recycled row
            // reuses its tag and is rebound below.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.more_screen_item, parent, false);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            MoreScreenFunction menuSetting = menuItems.get(position);
            viewHolder.icon.setImageResource(menuSetting.getLeftResId());
            viewHolder.name.setText(menuSetting.getNameResId());
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView name;

        }
    }
}
