/*
 * Shows sticker packs as a horizontal menu and the chosen pack's stickers as a four-column grid,
 * and hands a tapped sticker to the chat as a StickerMessage. Both adapters start empty in
 * onCreateView. Data arrives through listStickerSubscriber, registered between onStart and onStop,
 * and each onResume fires a ListStickerOperation. On each event the menu is limited to downloaded
 * packs and the grid shows the first of them. Tapping a menu pack swaps its icons into the grid
 * and records its sticker id, which onClickStickerItem later sends.
 */
package vn.briveren.ott.view.fragment.chat.features;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.model.messsage.StickerMessage;
import vn.briveren.ott.model.sticker.StickerPack;
import vn.briveren.ott.operation.profile.ListStickerOperation;
import vn.briveren.ott.pubsub.event.ListStickerEvent;
import vn.briveren.ott.pubsub.subscriber.ListStickerSubscriber;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.view.activity.StoreStickerAllItemActivity;
import vn.briveren.ott.view.adapter.StickerApdapter;
import vn.briveren.ott.view.adapter.StickerMenuApdapter;
import vn.jalvaro.core.move.component.AppBusManager;

public class StickerFragment extends BaseMoreFeatureFragment implements StickerApdapter.StickerApdaterListener, StickerMenuApdapter.StickerMenuAdapterListener {

    public static final long DEFAULT_STICKER_PACK = 10001;
    public static final long PUSHEEN_STICKER_PACK = 10002;

    private long stickerPackId;

    private WalaImageView mStickerIcon;

    private TextView mStickerName;
    private TextView mStickerCount;
    private TextView mStickerDownload;
    private TextView mStickerRecentHint;
    private RecyclerView mStickerGrid;

    private RelativeLayout ll_addSticker;

    private RecyclerView mMenu;

    private RelativeLayout mStickerDownloadFrame;

    private ArrayList<StickerMessage> stickers;

    private StickerPack stickerPack;

    /**
     * Every pack from the last event, downloaded or not; the menu shows only the downloaded subset
     * held in tempListMenu.
     */
    private ArrayList<CommProfile.ListSticker.Sticker> listMenu;

    private StickerMenuApdapter mMenuAdapter;

    private StickerApdapter mStickerAdapter;

    /**
     * Icons currently in the grid; onClickStickerItem indexes into it with the value it receives.
     */
    private ArrayList<CommProfile.ListSticker.Icon> listIcon;

    /**
     * Holds a pack's sticker id, not a row index; stays 0 until an event or a menu tap sets it.
     */
    private int menuStickerItemPosition = 0;

    private ImageView iv_addSticker;

    private ArrayList<CommProfile.ListSticker.Sticker> tempListMenu;


    public static StickerFragment newInstance() {
        StickerFragment fragment = new StickerFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_feature_sticker, container, false);

        mStickerGrid = (RecyclerView) view.findViewById(R.id.sticker_gridview);

        mMenu = (RecyclerView) view.findViewById(R.id.sticker_menu_list);
        mStickerDownloadFrame = (RelativeLayout) view.findViewById(R.id.sticker_download_frame);
        mStickerIcon = (WalaImageView) view.findViewById(R.id.sticker_download_icon);
        mStickerName = (TextView) view.findViewById(R.id.sticker_name);
        mStickerCount = (TextView) view.findViewById(R.id.sticker_count);
        mStickerDownload = (TextView) view.findViewById(R.id.sticker_download);
        mStickerRecentHint = (TextView) view.findViewById(R.id.sticker_recent_hint);

        ll_addSticker = (RelativeLayout) view.findViewById(R.id.rl_add_sticker);
        ll_addSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listMenu != null) {
                    startActivity(new Intent(getContext(), StoreStickerAllItemActivity.class));
                   // A sticky post stays on the bus, so a subscriber registering later, such as
                   // the store activity started just above, can still receive the full pack list.
                   AppBusManager.instance().postSticky(new ListStickerEvent(listMenu));
                }
            }
        });

        listIcon = new ArrayList<>();

        // The same span count and spacing feed both the GridLayoutManager and
        // GridSpacingItemDecoration so the decoration's column math lines up with the grid.
        int spanCount = 4;
        int spacing = dpToPx(5);
        boolean includeEdge = true;
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), spanCount);
        mStickerAdapter = new StickerApdapter(listIcon);
        mStickerAdapter.setStickerApdaterListener(this);
        mStickerGrid.setLayoutManager(mLayoutManager);
        mStickerGrid.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        mStickerGrid.setAdapter(mStickerAdapter);

        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL,
                false);

        listMenu = new ArrayList<>();
        mMenuAdapter = new StickerMenuApdapter(listMenu);
        mMenuAdapter.setStickerMenuAdapterListener(this);

        mMenu.setLayoutManager(mLayoutManager1);
        mMenu.setAdapter(mMenuAdapter);
        return view;
    }
    private int dpToPx(int dp) {
        Resources r = getResources();
        // Converts density-independent pixels to whole pixels; at a density of 2.0, 5 dp gives 10
        // px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the sticker list on every resume; listStickerSubscriber, registered in onStart,
        // handles ListStickerEvent.
        new ListStickerOperation().fire();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the subscriber only receives events while the
        // fragment is started.
        AppBusManager.instance().register(listStickerSubscriber);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppBusManager.instance().unregister(listStickerSubscriber);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mChatActionListener.setSlidingUpPanelTouchEnabled(true);
    }

    @Override
    public void onClickStickerItem(int stickerId) {

        StickerMessage stickerMessage = new StickerMessage();

        // Stores the sticker id of the pack shown in the grid as the package id.
        stickerMessage.setPackage_id(menuStickerItemPosition);
        stickerMessage.setAnimation(false);
        // stickerId is used as an index into listIcon; e.g. 3 sends the URL of the fourth icon in
        // the grid.
        stickerMessage.setUrl(listIcon.get(stickerId).getUrl());

        mChatActionListener.onChooseSticker(stickerMessage);

    }

    @Override
    public void onClickStickerMenuItem(int position) {

        // A fresh list is built rather than clearing the old one, which the sticker adapter may
        // still hold.
        listIcon = new ArrayList<>();

        for (int i = 0; i < listMenu.size(); i++) {
            // position is compared with each pack's sticker id, so it is an id, not a row; every
            // pack in listMenu with that id adds its icons, downloaded or not.
            if (listMenu.get(i).getStickerId() == position) {
                listIcon.addAll(listMenu.get(i).getIconsList());
            }
        }

        mStickerAdapter.swapData(listIcon);
        // Remembered so onClickStickerItem can send it as the package id.
        menuStickerItemPosition = position;
    }

    public ListStickerSubscriber listStickerSubscriber = new ListStickerSubscriber() {


        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onListSticker(ListStickerEvent listStickerEvent) {
            tempListMenu = new ArrayList<>();
            listMenu = new ArrayList<>();
            listIcon = new ArrayList<>();

            listMenu.addAll(listStickerEvent.getListSticker());
            // An empty event clears both adapters.
            if (listMenu.size() != 0) {

                // Only downloaded packs reach the menu, while listMenu keeps all of them for the
                // store screen.
                for (int i=0; i< listMenu.size();i++) {
                    if (listMenu.get(i).getDownloaded()) {
                        tempListMenu.add(listMenu.get(i));
                    }
                }
                // When no pack is downloaded the grid stays empty and menuStickerItemPosition
                // keeps its previous value.
                if (!tempListMenu.isEmpty()) {
                    listIcon.addAll(tempListMenu.get(0).getIconsList());
                    menuStickerItemPosition = tempListMenu.get(0).getStickerId();
                }
            }
            mMenuAdapter.swapData(tempListMenu);
            mStickerAdapter.swapData(listIcon);
        }
    };

    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Worked example with spanCount 4, spacing 10 and includeEdge: columns get left/right
            // offsets 10/2, 8/5, 5/7 and 3/10, so each gap between neighbours sums to 10 and both
            // outer edges are 10.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing and every row gets bottom spacing, so rows
                // are one spacing apart.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get 0 and inner gaps still sum to spacing; e.g.
                // with 4 columns and spacing 10, column 0 gets right 8 and column 1 left 2.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Every row except the first gets top spacing, separating rows without an outer
                // top margin.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

}
