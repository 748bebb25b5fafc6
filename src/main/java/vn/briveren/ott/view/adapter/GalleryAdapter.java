/*
 * Shows local media files in a grid. Each cell loads its item's path through Fresco as a local
 * file URI, asking for a square resize to the grid cell size once that size is known, and a toggle
 * mirrors the item's selected flag. swapDataSource replaces the whole list and redraws it, and a
 * null list counts as empty.
 */
package vn.briveren.ott.view.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.AppResManager;
import vn.briveren.ott.utils.gallery.data.MediaItem;
import vn.briveren.ott.utils.widget.WalaImageView;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    private ArrayList<MediaItem> images;
    /**
     * Edge of the square resize; 0 means not known yet, in which case images are requested with no
     * resize.
     */
    private int size;

    public GalleryAdapter(ArrayList<MediaItem> images) {
        this.images = images;
        // The cell size is read here, and read again on bind while it is 0. It is 0 when the resource manager is not available yet.
        size = AppResManager.getInstance() != null ? AppResManager.getInstance().getImageGridSize() : 0;
    }

    public void swapDataSource(ArrayList<MediaItem> images) {
        this.images = images;
        AppLog.tagApp().detailError("zxc " + images.size());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    /**
     * No bounds check; positions come from onBindViewHolder within getItemCount.
     */
    public MediaItem getItem(int pos) {
        return images.get(pos);
    }

    @NonNull
    @Override
    public GalleryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.more_feature_gallery_item, parent, false);
        return new GalleryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryViewHolder holder, int position) {
        final MediaItem item = getItem(position);
        // Retried on each bind until a positive value is obtained; after that the cached value is
        // kept for every later bind.
        if (size <= 0 && AppResManager.getInstance() != null) {
            size = AppResManager.getInstance().getImageGridSize();
        }

        // The item's path becomes the path of a file-scheme URI for Fresco to read from local
        // storage.
        Uri uri = new Uri.Builder()
                .scheme(UriUtil.LOCAL_FILE_SCHEME)
                .path(item.getPath())
                .build();
        // With a size of 300 the request asks for about 300 by 300; with 0 no resize options are
        // set.
        final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(size > 0 ? new ResizeOptions(size,size) : null)
                .build();
        final DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(holder.image.getController())
                .setImageRequest(request)
                .build();
        holder.image.setController(controller);

        // Re-set on every bind because recycled cells keep the previous item's toggle state; this
        // adapter only reads isSelected and sets no listener on the toggle.
        holder.check.setChecked(item.isSelected());
    }


    public class GalleryViewHolder extends RecyclerView.ViewHolder {
        WalaImageView image;
        ToggleButton check;

        public GalleryViewHolder(@NonNull View itemView) {
            super(itemView);
            image = (WalaImageView) itemView.findViewById(R.id.image);
            check = (ToggleButton) itemView.findViewById(R.id.check);
        }
    }

}
