/*
 * Shows a fixed vertical list of extra chat actions, one to send a contact and one to send a file.
 * onCreateView only inflates the layout and finds the list. onActivityCreated then builds the
 * layout manager, the entries and the adapter, so it must run after the view exists. Vertical
 * scrolling starts off, setExpandedStateForCurrentScrollView switches it, and getScrollableView
 * hands out the list only while the layout manager reports it can scroll. A tap resolves the
 * tapped row to its entry's function id.
 */
package vn.briveren.ott.view.fragment.chat.features;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import vn.briveren.ott.R;
import vn.briveren.ott.utils.widget.RecyclerTouchListener;
import vn.briveren.ott.utils.widget.ScrollLinearLayoutManager;

public class FileFragment extends BaseMoreFeatureFragment {

    /**
     * Function ids stored in each MoreFunction; they identify an action, not its row in the list.
     */
    public static final int FUNC_CONTACT = 0;
    public static final int FUNC_FILE = 1;

    /**
     * The adapter reads this same list object, so the entries added in onActivityCreated are the
     * rows it shows.
     */
    private ArrayList<MoreFunction> menuItems = new ArrayList<>();
    private MoreFunctionAdapter mAdapter;
    private RecyclerView mOthersList;

    private ScrollLinearLayoutManager mLayoutManager;

    public static FileFragment newInstance() {
        FileFragment fragment = new FileFragment();
        return fragment;
    }

    @Override
    public void setSlideUp(float slideOffset) {
    }

    @Override
    public View getScrollableView() {
        // Returns null before onActivityCreated has created the layout manager, and while it
        // reports no vertical scrolling, so the caller gets no scroll target then.
        if (mLayoutManager != null && mLayoutManager.canScrollVertically()) {
            return mOthersList;
        } else {
            return null;
        }
    }

    @Override
    public void setExpandedStateForCurrentScrollView(boolean isExpanded) {
        if (mLayoutManager != null) {
            // A call made before onActivityCreated is dropped, and onActivityCreated then starts
            // with scrolling off regardless.
            mLayoutManager.setScrollEnabled(isExpanded);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_feature_other, container, false);

        mOthersList = (RecyclerView) view.findViewById(R.id.others_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mOthersList.setHasFixedSize(false);
        mLayoutManager = new ScrollLinearLayoutManager(getActivity());
        // Scrolling starts disabled until setExpandedStateForCurrentScrollView is called with
        // true.
        mLayoutManager.setScrollEnabled(false);
        mOthersList.setLayoutManager(mLayoutManager);
        mOthersList.setItemAnimator(new DefaultItemAnimator());

        // Cleared first so that a second onActivityCreated on the same instance does not leave
        // four entries.
        menuItems.clear();
        menuItems.add(new MoreFunction(FUNC_CONTACT, R.drawable.ic_add, R.string.send_contact));
        menuItems.add(new MoreFunction(FUNC_FILE, R.drawable.ic_add, R.string.send_file));


        mAdapter = new MoreFunctionAdapter(getActivity(), menuItems);

        mOthersList.setAdapter(mAdapter);

        mOthersList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                mOthersList, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // getPosition returns the entry's function id (FUNC_CONTACT or FUNC_FILE), not the
                // row index; with the current order row 1 yields 1.
                int pos = mAdapter.getItem(position).getPosition();
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    @Override
    public void setPageSelected() {

    }


    /**
     * One action row: the field named position holds the function id, while icon and text hold
     * drawable and string resource ids.
     */
    public static class MoreFunction {

        private int position;
        private int icon;
        private int text;

        public MoreFunction(int position, int icon, int text) {
            this.position = position;
            this.icon = icon;
            this.text = text;
        }

        public int getPosition() {
            return position;
        }

        public int getIconResId() {
            return icon;
        }

        public int getTextResId() {
            return text;
        }
    }

    public static class MoreFunctionAdapter extends RecyclerView.Adapter<MoreFunctionAdapter.ViewHolder> {

        private ArrayList<MoreFunction> menuItems;
        private LayoutInflater inflater;

        public MoreFunctionAdapter(Context context, ArrayList<MoreFunction> menuItems) {
            inflater = LayoutInflater.from(context);
            this.menuItems = menuItems;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty rather than throwing.
            return menuItems == null ? 0 : menuItems.size();
        }

        public MoreFunction getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public MoreFunctionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because the RecyclerView adds the item view itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.more_feature_other_item, parent, false);
            return new MoreFunctionAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MoreFunctionAdapter.ViewHolder holder, int position) {
            MoreFunction item = menuItems.get(position);
            holder.icon.setImageResource(item.getIconResId());
            // setText with an int resolves it as a string resource id, not as a number to print.
            holder.text.setText(item.getTextResId());
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView icon;
            TextView text;

            public ViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.icon);
                text = (TextView) itemView.findViewById(R.id.text);
            }
        }
    }

}
