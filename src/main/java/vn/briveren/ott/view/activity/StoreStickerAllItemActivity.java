/*
 * Lists every sticker pack in a vertical RecyclerView and lets the user open or download one. Each
 * onResume fires ListStickerOperation, and its result comes back as a ListStickerEvent. The
 * subscriber, registered between onStart and onStop, uses that event to replace listSticker and
 * the adapter's data. Tapping a pack posts the list and the chosen position as a sticky event
 * before the detail screen opens. The download button fires SetStateStickerOperation behind a
 * progress dialog that the user can cancel.
 */
package vn.briveren.ott.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.R;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.operation.profile.ListStickerOperation;
import vn.briveren.ott.operation.profile.SetStateStickerOperation;
import vn.briveren.ott.pubsub.event.ListStickerEvent;
import vn.briveren.ott.pubsub.subscriber.ListStickerSubscriber;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.adapter.StickerStoreAllPackApdapter;
import vn.jalvaro.core.move.component.AppBusManager;

public class StoreStickerAllItemActivity extends BaseActivity implements StickerStoreAllPackApdapter.StickerApdaterListener {
    private ArrayList<CommProfile.ListSticker.Sticker> listSticker;
    private RecyclerView rvStickerStore;
    private StickerStoreAllPackApdapter stickerStoreAllPackApdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_sticker_all_pack);
        getSupportActionBar().setTitle(getString(R.string.str_store_sticker));
        rvStickerStore = (RecyclerView) findViewById(R.id.rv_store_sticker_all_pack);
        listSticker = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The adapter starts with an empty list and gets real data through swapData; this activity
        // receives its pack clicks and download clicks.
        stickerStoreAllPackApdapter = new StickerStoreAllPackApdapter(this, listSticker);
        stickerStoreAllPackApdapter.setStickerApdaterListener(this);
        rvStickerStore.setLayoutManager(linearLayoutManager);
        rvStickerStore.setAdapter(stickerStoreAllPackApdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        AppBusManager.instance().register(listStickerSubscriber);
    }

    @Override
    public void onStop() {
        super.onStop();

        AppBusManager.instance().unregister(listStickerSubscriber);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fires on every resume, so the list is reloaded after returning from the detail screen as
        // well.
        ListStickerOperation listStickerOperation = new ListStickerOperation();
        listStickerOperation.fire();
    }

    public ListStickerSubscriber listStickerSubscriber = new ListStickerSubscriber() {
        @Override
        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        public void onListSticker(ListStickerEvent event) {
            // sticky = true lets a ListStickerEvent posted before registration, including the one
            // onClickStickerItem posts, reach this method when the subscriber registers; the list
            // field is replaced, not merged.
            if (event != null) {
                listSticker = event.getListSticker();
                stickerStoreAllPackApdapter.swapData(listSticker);
            }
        }
    };

    @Override
    public void onClickStickerItem(int positionStickerPack) {
        // The full list and the tapped position are posted as a sticky event, so they stay on the
        // bus for a subscriber that registers after the next screen starts.
        AppBusManager.instance().postSticky(new ListStickerEvent(listSticker, positionStickerPack));
        Intent intnt = new Intent(this, StoreStickerItemDetailActivity.class);
        startActivity(intnt);
    }

    @Override
    public void onClickDownloadSticker(int positionStickPack) {
        // Requests the opposite of the pack's current downloaded flag: a downloaded pack is sent
        // false and any other pack true. positionStickPack must be a valid index into listSticker.
        final SetStateStickerOperation setStateStickerOperation = new SetStateStickerOperation(listSticker.get(positionStickPack).getStickerId(), !listSticker.get(positionStickPack).getDownloaded());
        showProgressDialog(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (setStateStickerOperation != null) {
                    setStateStickerOperation.stop();
                }
            }
        });
        setStateStickerOperation.fire();
    }
}
