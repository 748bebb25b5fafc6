/*
 * Adapter for the sticker pack menu. Each item shows its pack thumbnail only when that pack is
 * downloaded, and shows a choose indicator when its position equals tempPosition. A tap sends that
 * pack's sticker id, not its position, to the listener, then moves the selection to the tapped
 * item and redraws all items. swapData copies the new list and resets the selection to the first
 * item. The listener has to be set before items can be tapped.
 */
package vn.briveren.ott.view.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.utils.widget.WalaImageView;

/**
 * <h1>Sticker menu adapter</h1>
 *
 */

public class StickerMenuApdapter extends RecyclerView.Adapter<StickerMenuApdapter.StickerViewHolder> {
    private ArrayList<CommProfile.ListSticker.Sticker> listStickerMenu = new ArrayList<>();

    private StickerMenuAdapterListener stickerMenuAdapterListener;

    /**
     * Index of the selected item. It starts at 0, so the first item is marked before any tap.
     */
    private int tempPosition;

    public StickerMenuApdapter(ArrayList<CommProfile.ListSticker.Sticker> listStickerMenu) {
        this.listStickerMenu = listStickerMenu;
    }

    public int getTempPosition() {
        return tempPosition;
    }

    public void setTempPosition(int tempPosition) {
        this.tempPosition = tempPosition;
    }

    public StickerMenuAdapterListener getStickerMenuAdapterListener() {
        return stickerMenuAdapterListener;
    }

    public void setStickerMenuAdapterListener(StickerMenuAdapterListener stickerMenuAdapterListener) {
        this.stickerMenuAdapterListener = stickerMenuAdapterListener;
    }


    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.more_feature_sticker_menu_item, parent, false);
        return new StickerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        // Packs that are not downloaded hide their thumbnail entirely, and visibility is set both
        // ways because holders are recycled.
        if(listStickerMenu.get(position).getDownloaded()){
            holder.icon.setVisibility(View.VISIBLE);
        }else{
            holder.icon.setVisibility(View.GONE);
        }
        // The thumbnail address is the session's image base URL, a slash and the pack's thumbnail
        // path, parsed into a Uri.
        Uri uri = Uri.parse(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + listStickerMenu.get(position).getThumbnail());
        holder.icon.setImageURI(uri);
        // With tempPosition 2, only the item at index 2 shows the indicator and all others hide
        // it. A tempPosition outside the list marks no item.
        if (getTempPosition() == position) {
            holder.ivChooseIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.ivChooseIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return (listStickerMenu != null) ? listStickerMenu.size() : 0;
    }

    public void swapData(ArrayList<CommProfile.ListSticker.Sticker> listStickerMenu) {
        this.listStickerMenu = new ArrayList<>();
        this.listStickerMenu.addAll(listStickerMenu);
        // New data moves the selection back to the first pack, because the old index may not exist
        // or may point at a different pack.
        setTempPosition(0);
        notifyDataSetChanged();
    }

    public interface StickerMenuAdapterListener {
        void onClickStickerMenuItem(int position);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        protected View ivChooseIndicator;
        protected WalaImageView icon;
        protected RelativeLayout rlHolder;

        public StickerViewHolder(View view) {
            super(view);
            icon = (WalaImageView) view.findViewById(R.id.sticker_menu_image);
            rlHolder = (RelativeLayout) view.findViewById(R.id.rl_sticker_menu);
            ivChooseIndicator = view.findViewById(R.id.iv_sticker_menu_choose_indicator);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on items being removed or awaiting layout have no valid position and
                    // are ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The listener is told the sticker id before the selection moves, so it is
                    // called while tempPosition still holds the previous choice.
                    stickerMenuAdapterListener.onClickStickerMenuItem(listStickerMenu.get(getAdapterPosition()).getStickerId());
                    setTempPosition(getAdapterPosition());
                    // Every item is redrawn so that the old selected item hides its indicator and
                    // the new one shows it.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
