/*
 * Shows one sticker pack: its icons in a 4-column grid, plus its name, description, thumbnail and
 * a download toggle. The content arrives through a sticky ListStickerEvent on the main thread.
 * That handler picks a pack by position, refills the adapter's list, fills the views and stores
 * the pack's stickerId. Clicking the toggle fires a SetStateStickerOperation for that stickerId,
 * and the SetStateStickerEvent that follows sets the toggle state again. Both subscribers are
 * registered in onStart and unregistered in onStop, so events only reach the views while the
 * activity is started.
 */
package vn.briveren.ott.view.activity;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.operation.profile.SetStateStickerOperation;
import vn.briveren.ott.pubsub.event.ListStickerEvent;
import vn.briveren.ott.pubsub.event.SetStateStickerEvent;
import vn.briveren.ott.pubsub.subscriber.ListStickerSubscriber;
import vn.briveren.ott.pubsub.subscriber.SetStateStickerSublsriber;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.adapter.StickerApdapter;
import vn.jalvaro.core.move.component.AppBusManager;

public class StoreStickerItemDetailActivity extends BaseActivity implements StickerApdapter.StickerApdaterListener, View.OnClickListener {

    private RecyclerView rvStickerPackDetail;
    private StickerApdapter stickerApdapter;
    private TextView tvStickerName, tvStickerPrice, tvStickerDescription;
    private ToggleButton btnDownloadPack;
    private WalaImageView ivStickerPackThumb;
    /**
     * The adapter is built with this same list instance, and the list handler clears and refills
     * it in place.
     */
    private ArrayList<CommProfile.ListSticker.Icon> listStickerIcon;
    /**
     * Both start at 0; stickerId stays 0 until a list event has been handled, and
     * stickerPackPosition keeps its last value across events.
     */
    private int stickerPackPosition,stickerId;

    private boolean downloaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_sticker_pack_detail);
        getSupportActionBar().setTitle(getString(R.string.str_store_sticker));
        rvStickerPackDetail = (RecyclerView) findViewById(R.id.rv_store_sticker_pack_detail);
        tvStickerName = (TextView) findViewById(R.id.tv_store_detail_sticker_pack_name);
        tvStickerDescription = (TextView) findViewById(R.id.tv_store_detail_sticker_pack_description);
        ivStickerPackThumb = (WalaImageView) findViewById(R.id.iv_store_stiker_detail_pack_thumb);
        btnDownloadPack = (ToggleButton) findViewById(R.id.btn_store_sticker_dtail_pack_download);
        btnDownloadPack.setOnClickListener(this);
        listStickerIcon = new ArrayList<>();
        // The span count 4 here must match the spanCount passed to GridSpacingItemDecoration,
        // because the decoration computes each item's column from it.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        stickerApdapter = new StickerApdapter(listStickerIcon);
        stickerApdapter.setStickerApdaterListener(this);
        rvStickerPackDetail.setLayoutManager(gridLayoutManager);
        rvStickerPackDetail.addItemDecoration(new GridSpacingItemDecoration(4, dpToPx(5), true));
        rvStickerPackDetail.setAdapter(stickerApdapter);
    }


    /**
     * applyDimension multiplies by the screen density, then the result is rounded; for example, 5
     * dp at density 2.0 gives 10 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Passing false makes the toggle visible, checked and fully opaque; passing true makes it
     * unclickable, unchecked and half transparent. Neither branch makes it clickable again.
     */
    private void setStateButtonDownloadPack(boolean isDownloaded) {
        if (!isDownloaded) {
            btnDownloadPack.setVisibility(View.VISIBLE);
            btnDownloadPack.setChecked(true);
            btnDownloadPack.setAlpha(1.0f);
        } else {
            btnDownloadPack.setClickable(false);
            btnDownloadPack.setChecked(false);
            btnDownloadPack.setAlpha(0.5f);
        }
    }

    @Override
    public void onClickStickerItem(int position) {

    }

    /**
     * Gives every grid cell offsets so the gaps between columns add up to the full spacing while
     * the cells keep equal widths.
     */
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
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Example with spacing 10 and spanCount 4: column 0 gets left 10 and right 2,
                // column 1 gets left 8 and right 5, and column 3 gets left 3 and right 10, so each
                // inner gap is 10 and each outer edge is 10.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                // Only the first row gets a top offset; every item gets a bottom offset, so rows
                // are separated by exactly one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, with spacing 10 and spanCount 4, column 0 gets left 0 and right 8
                // and column 3 gets left 7 and right 0, so only the inner gaps sum to 10.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        setStateButtonDownloadPack(false);
        // Uses the stickerId from the last handled list event, which is 0 if none has arrived yet.
        SetStateStickerOperation setStateStickerOperation = new SetStateStickerOperation(stickerId,true);
        setStateStickerOperation.fire();
    }

    /**
     * Because it is sticky, this handler receives the last posted ListStickerEvent as soon as it
     * is registered in onStart.
     */
    public ListStickerSubscriber listStickerSubscriber = new ListStickerSubscriber() {
        @Override
        @Subscribe (sticky = true, threadMode = ThreadMode.MAIN)
        public void onListSticker(ListStickerEvent listStickerEvent) {
            if (listStickerEvent != null){
                // A position of 0 keeps the previous index. For example, an event with position 3
                // selects pack 3, and a later event with position 0 still shows pack 3.
                if (listStickerEvent.getPosition() != 0) {
                    stickerPackPosition = listStickerEvent.getPosition();
                }
                // Replaces the contents of the list the adapter was built with.
                // The position must be a valid index into the event's list.
                listStickerIcon.clear();
                listStickerIcon.addAll(listStickerEvent.getListSticker().get(stickerPackPosition).getIconsList());
                stickerApdapter.swapData(listStickerIcon);
                tvStickerName.setText(listStickerEvent.getListSticker().get(stickerPackPosition).getName());
                tvStickerDescription.setText(listStickerEvent.getListSticker().get(stickerPackPosition).getStickerDescription());
                // The thumbnail path is appended to the session's image base URL with a "/"
                // between them.
                ivStickerPackThumb.setImageURI(SessionManager.getInstance().getSession().getImageBaseUrl() + "/"
                        + listStickerEvent.getListSticker().get(stickerPackPosition).getThumbnail());
                stickerId = listStickerEvent.getListSticker().get(stickerPackPosition).getStickerId();
                // The pack's downloaded flag decides the toggle state; true disables and dims the
                // toggle.
                setStateButtonDownloadPack(listStickerEvent.getListSticker().get(stickerPackPosition).getDownloaded());
            }
        }
    };

    public SetStateStickerSublsriber setStateStickerSublsriber = new SetStateStickerSublsriber() {
        @Override
        @Subscribe (threadMode = ThreadMode.MAIN)
        public void onSetStateSticker(SetStateStickerEvent setStateStickerEvent) {
            // Sets the toggle to the downloaded state reported after SetStateStickerOperation
            // runs.
            setStateButtonDownloadPack(setStateStickerEvent.isDownloaded());
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
        AppBusManager.instance().register(listStickerSubscriber);
        AppBusManager.instance().register(setStateStickerSublsriber);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here matches the registration in onStart, so the handlers stop touching
        // views once the activity is stopped.
        AppBusManager.instance().unregister(listStickerSubscriber);
        AppBusManager.instance().unregister(setStateStickerSublsriber);
    }

}
