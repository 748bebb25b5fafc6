/*
 * Grid adapter that shows the sticker icons of one pack. Each cell loads the image at the
 * session's image base URL, a slash and the icon's url. A tap on a cell reports its adapter
 * position to the registered listener, so the listener has to be set before cells can be tapped.
 * swapData replaces the list with a copy and redraws every cell.
 */
package vn.briveren.ott.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.utils.widget.WalaImageView;

/**
 * <h1>Grid Sticker adapter</h1>
 *
 */

public class StickerApdapter extends RecyclerView.Adapter<StickerApdapter.StickerViewHolder> {
    /**
     * The constructor replaces this empty list and may store null, which getItemCount treats as
     * zero items.
     */
    private ArrayList<CommProfile.ListSticker.Icon> listStickerIcon = new ArrayList<>();
    private StickerApdaterListener stickerApdaterListener;

    public StickerApdaterListener getStickerApdaterListener() {
        return stickerApdaterListener;
    }

    public void setStickerApdaterListener(StickerApdaterListener stickerApdaterListener) {
        this.stickerApdaterListener = stickerApdaterListener;
    }


    /**
     * Keeps the caller's list itself, so later changes to it show only after a notify call.
     */
    public StickerApdapter(ArrayList<CommProfile.ListSticker.Icon> listStickerIcon) {
        this.listStickerIcon = listStickerIcon;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.smiley_grid_sticker_item, parent, false);
        return new StickerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        AppLog.tagApp().detailError("ListSticker StickerAdapter getview() uri: "
                + SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + listStickerIcon.get(position).getUrl());
        // The same URL is written to the log just above, once for every cell bound.
        holder.icon.setImageURI(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + listStickerIcon.get(position).getUrl());
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items rather than an exception.
        return (listStickerIcon != null) ? listStickerIcon.size() : 0;
    }


    /**
     * Copies the entries into a fresh list, so later changes to the argument do not reach the
     * adapter. The argument must not be null, because its size is logged first.
     */
    public void swapData(ArrayList<CommProfile.ListSticker.Icon> listStickerMenu) {
        AppLog.tagApp().detailError("ListSticker StickerAdapter swap size: " + listStickerMenu.size());
        this.listStickerIcon = new ArrayList<>();
        this.listStickerIcon.addAll(listStickerMenu);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so an id names a different icon after swapData reorders the
        // list.
        return position;
    }

    public interface StickerApdaterListener {
        void onClickStickerItem(int position);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        protected WalaImageView icon;

        public StickerViewHolder(View view) {
            super(view);
            icon = (WalaImageView) view.findViewById(R.id.smile_icon_image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is NO_POSITION while the item is being removed or the data is
                    // awaiting layout, so such taps are dropped.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    stickerApdaterListener.onClickStickerItem(getAdapterPosition());
                }
            });
        }
    }
}
