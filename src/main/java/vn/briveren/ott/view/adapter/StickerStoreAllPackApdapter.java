/*
 * List adapter for all packs in the sticker store. Each row shows the pack thumbnail from the
 * session's image base URL, a slash and the thumbnail path, along with its name, its description
 * in the author field and an icon for whether the pack is downloaded. A tap on the row calls
 * onClickStickerItem, and a tap on the download area calls onClickDownloadSticker, each with the
 * adapter position. The listener has to be set before rows can be tapped. swapData replaces the
 * list with a copy and redraws.
 */
package vn.briveren.ott.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.utils.widget.WalaImageView;

/**
 * <h1>Sticker store pack adapter</h1>
 *
 */

public class StickerStoreAllPackApdapter extends RecyclerView.Adapter<StickerStoreAllPackApdapter.StickerViewHolder> {
    private ArrayList<CommProfile.ListSticker.Sticker> listSticker = new ArrayList<>();
    private StickerApdaterListener stickerApdaterListener;
    /**
     * Used only to load the downloaded and not-downloaded state drawables when binding.
     */
    private Context context;

    /**
     * Keeps the caller's list itself rather than a copy. A null list shows zero rows.
     */
    public StickerStoreAllPackApdapter(Context context,ArrayList<CommProfile.ListSticker.Sticker> listSticker) {
        this.listSticker = listSticker;
        this.context = context;
    }

    public StickerApdaterListener getStickerApdaterListener() {
        return stickerApdaterListener;
    }


    public void setStickerApdaterListener(StickerApdaterListener stickerApdaterListener) {
        this.stickerApdaterListener = stickerApdaterListener;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_store_sticker_all, parent, false);
        return new StickerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        // The thumbnail URL is logged for every row bound, then loaded just below.
        AppLog.tagApp().detailError("ListSticker StickerAdapter getview() uri: "
                + SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + listSticker.get(position).getThumbnail());
        holder.icon.setImageURI(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + listSticker.get(position).getThumbnail());
        holder.tvName.setText(listSticker.get(position).getName());
        // The pack description is shown in the author text view.
        holder.tvAuthor.setText(listSticker.get(position).getStickerDescription());
        // Context.getDrawable(int) requires API level 21 or higher. The state icon is set both
        // ways because recycled rows may have shown the other state.
        if(listSticker.get(position).getDownloaded()){
            holder.ivStickerState.setImageDrawable(context.getDrawable(R.drawable.ic_sticker_store_downloaded));
        }else{
            holder.ivStickerState.setImageDrawable(context.getDrawable(R.drawable.ic_sticker_store_not_download));
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return (listSticker != null) ? listSticker.size() : 0;
    }

    /**
     * Copies the entries into a fresh list, so later changes to the argument do not reach the
     * adapter. The argument must not be null, because its size is logged first.
     */
    public void swapData(ArrayList<CommProfile.ListSticker.Sticker> listStickerMenu) {
        AppLog.tagApp().detailError("ListSticker StickerAdapter swap size: " + listStickerMenu.size());
        this.listSticker = new ArrayList<>();
        this.listSticker.addAll(listStickerMenu);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so ids are not stable across swapData.
        return position;
    }

    /**
     * Receives row taps and download-area taps separately, both as adapter positions.
     */
    public interface StickerApdaterListener {
        void onClickStickerItem(int position);

        void onClickDownloadSticker(int position);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        protected WalaImageView icon;
        protected WalaImageView ivStickerState;
        private TextView tvName;
        private TextView tvAuthor;
        private LinearLayout llPackInfo;
        private RelativeLayout rlPackDownload;

        public StickerViewHolder(View view) {
            super(view);
            icon = (WalaImageView) view.findViewById(R.id.icon);
            ivStickerState = (WalaImageView) view.findViewById(R.id.iv_store_sticker_state);
            tvName = (TextView) view.findViewById(R.id.tv_store_sticker_name);
            tvAuthor = (TextView) view.findViewById(R.id.tv_store_sticker_author);
            llPackInfo = (LinearLayout) view.findViewById(R.id.ll_store_sticker_all_pack_info);
            rlPackDownload = (RelativeLayout) view.findViewById(R.id.rl_store_sticker_all_download);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stickerApdaterListener.onClickStickerItem(getAdapterPosition());
                }
            });

            // The download area is a child of the row with its own click listener, so taps on it
            // report a download and not a row click.
            rlPackDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stickerApdaterListener.onClickDownloadSticker(getAdapterPosition());
                }
            });
        }
    }
}
