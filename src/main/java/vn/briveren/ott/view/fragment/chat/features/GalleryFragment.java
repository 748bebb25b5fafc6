/*
 * Shows the device's images in a multi-column grid and lets the user toggle images into a
 * selection. onActivityCreated sets up the grid with an adapter over a copy of imageItems. It then
 * loads every image on a background task and swaps the loaded list into the adapter on the main
 * thread. Selection lives in two places that must stay in step: each MediaItem's selected flag,
 * drawn as a checked toggle, and chosenItems, which outlives reloads. After a reload, binarySearch
 * re-marks items already in chosenItems, matching by date taken and display name.
 */
package vn.briveren.ott.view.fragment.chat.features;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;

import vn.briveren.ott.R;
import vn.briveren.ott.component.AppResManager;
import vn.briveren.ott.utils.Utils;
import vn.briveren.ott.utils.gallery.Setting;
import vn.briveren.ott.utils.gallery.data.FolderItem;
import vn.briveren.ott.utils.gallery.data.MediaItem;
import vn.briveren.ott.utils.gallery.loader.MediaLoader;
import vn.briveren.ott.utils.widget.ItemDecorationAlbumColumns;
import vn.briveren.ott.utils.widget.RecyclerTouchListener;
import vn.briveren.ott.utils.widget.ScrollControlGridLayoutManager;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.jalvaro.core.move.asynchronous.InAppTask;

public class GalleryFragment extends BaseMoreFeatureFragment {

    /**
     * Filled by getMediaFolders, each folder with up to four cover images.
     */
    private ArrayList<FolderItem> albumItems = new ArrayList<>();
    /**
     * Replaced, not refilled, by each getMediaItems call; after onPostExecute the adapter holds
     * this same list object.
     */
    private ArrayList<MediaItem> imageItems = new ArrayList<>();
    /**
     * Selected images kept across reloads; entries are matched to loaded items by date taken and
     * display name, not by object identity.
     */
    private ArrayList<MediaItem> chosenItems = new ArrayList<>();

    private GalleryAdapter mAdapter;
    private RecyclerView mGalleryGrid;

    private ScrollControlGridLayoutManager mLayoutManager;

    public static GalleryFragment newInstance() {
        GalleryFragment fragment = new GalleryFragment();
        return fragment;
    }

    @Override
    public void setSlideUp(float slideOffset) {
    }

    @Override
    public View getScrollableView() {
        // Null before onActivityCreated creates the layout manager and while it reports no
        // vertical scrolling.
        if (mLayoutManager != null && mLayoutManager.canScrollVertically()) {
            return mGalleryGrid;
        } else {
            return null;
        }
    }

    @Override
    public void setExpandedStateForCurrentScrollView(boolean isExpanded) {
        if (mLayoutManager != null) {
            mLayoutManager.setScrollEnabled(isExpanded);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_feature_gallery, container, false);

        mGalleryGrid = (RecyclerView) view.findViewById(R.id.gallery_grid);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Declares that adapter changes do not alter the grid's own size, so updates need no
        // relayout of the parent.
        mGalleryGrid.setHasFixedSize(true);
        mLayoutManager = new ScrollControlGridLayoutManager(getActivity(), AppResManager.getInstance().getGalleryColNum());
        mLayoutManager.setScrollEnabled(false);
        mGalleryGrid.setLayoutManager(mLayoutManager);
        // Spacing of 5 dp converted to pixels, with the same column count as the layout manager so
        // the decoration's column math matches the grid.
        mGalleryGrid.addItemDecoration(new ItemDecorationAlbumColumns((int) Utils.convertDpToPixel(getContext(), 5.0F), AppResManager.getInstance().getGalleryColNum()));
        mGalleryGrid.setItemAnimator(new DefaultItemAnimator());

        // The adapter gets its own copy of whatever imageItems holds now, which is empty on first
        // creation, until onPostExecute swaps in the loaded list.
        mAdapter = new GalleryAdapter(new ArrayList<>(imageItems));

        mGalleryGrid.setAdapter(mAdapter);

        mGalleryGrid.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                mGalleryGrid, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Deselecting clears the flag and removes every chosen entry with the same date
                // taken and display name; selecting sets the flag and appends the item itself.
                if (mAdapter.getItem(position).isSelected()) {
                    mAdapter.getItem(position).setSelected(false);
                    MediaItem item = mAdapter.getItem(position);
                    // Walks backwards so remove(i) does not shift entries not yet visited;
                    // duplicate matches are all removed.
                    for (int i = chosenItems.size() - 1; i >= 0; i--) {
                        MediaItem chosen = chosenItems.get(i);
                        if (chosen.getDateTaken().compareTo(item.getDateTaken()) == 0
                                && chosen.getDisplayName().compareTo(item.getDisplayName()) == 0) {
                            chosenItems.remove(i);
                        }
                    }
                } else {
                    mAdapter.getItem(position).setSelected(true);
                    chosenItems.add(mAdapter.getItem(position));
                }
                // Redraws every cell so each toggle reflects its item's flag.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // Written before the background task is started.
        Setting.INSTANCE.setIncludeVideo(getActivity(), false);
        Setting.INSTANCE.setCompareMode(getActivity(), 2);
        new InAppTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs on a worker thread; the adapter is handed the result only in onPostExecute,
                // on the main thread.
                getMediaItems();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Hands over imageItems itself, not a copy, so the adapter reads whatever that
                // list object holds.
                mAdapter.swapDataSource(imageItems);
            }
        }.executeOnExecutor(InAppTask.THREAD_POOL_EXECUTOR);// Run in parallel with other
        // BackgroundTasks

    }

    @Override
    public void setPageSelected() {

    }

    //region =================== Query ===================
    public void getMediaFolders() {
        // The old list is emptied, then the field is pointed at the loader's new list.
        if (albumItems != null) {
            albumItems.clear();
        }
        albumItems = MediaLoader.getFolderItems(getActivity().getContentResolver());
        for (FolderItem item : albumItems) {
            ArrayList<MediaItem> mediaItems = MediaLoader.getMediaItems(item.getId(), getActivity().getContentResolver());
            MediaItem[] covers = item.getImages();
            // Fills exactly four cover slots, so getImages must return an array of at least four;
            // slots past the folder's image count become null, e.g. a folder with two images gets
            // covers 0 and 1 plus two nulls.
            for (int index = 0; index < 4; index++) {
                if (index >= mediaItems.size()) {
                    covers[index] = null;
                } else {
                    covers[index] = mediaItems.get(index);
                }
            }
        }
    }

    public void getMediaItems(FolderItem item) {
        if (imageItems != null) {
            imageItems.clear();
        }

        // A null result from the loader skips the re-marking step.
        imageItems = MediaLoader.getMediaItems(item.getId(), getActivity().getContentResolver());
        if (imageItems != null) {
            if (imageItems.size() > 0) {
                for (MediaItem mediaItem : chosenItems) {
                    // binarySearch relies on imageItems being in the loader's order; a negative
                    // result means the chosen item is not among these images and it is skipped.
                    int index = binarySearch(imageItems, mediaItem, 0, imageItems.size() - 1);
                    if (index >= 0) {
                        imageItems.get(index).setSelected(true);
                    }
                }
            }
        }

    }

    public void getMediaItems() {
        Activity activity = getActivity();
        // Returns without loading when the fragment is no longer attached, since the content
        // resolver comes from the activity.
        if (activity == null) {
            return;
        }
        if (imageItems != null) {
            imageItems.clear();
        }

        // Loads all images regardless of folder, then re-marks chosen ones the same way as the
        // folder variant.
        imageItems = MediaLoader.getAllImageItems(activity.getContentResolver());
        if (imageItems != null) {
            if (imageItems.size() > 0) {
                for (MediaItem mediaItem : chosenItems) {
                    int index = binarySearch(imageItems, mediaItem, 0, imageItems.size() - 1);
                    if (index >= 0) {
                        imageItems.get(index).setSelected(true);
                    }
                }
            }
        }
    }
    //endregion

    //region =================== Helper ===================

    // List is ordered by date taken (newest first), then by display name (descending).
    public int binarySearch(ArrayList<MediaItem> sourceList, MediaItem item, int fromIndex, int toIndex) {
        // A negative start is clamped to 0; toIndex is inclusive, so high starts one past it.
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        int low = fromIndex;
        int high = toIndex + 1;

        while (low < high && low >= 0) {
            int mid = (low + high) / 2;
            // Items newer than the target, or with the same date and a greater name, lie before
            // it, so the search moves right.
            int dateCompare = sourceList.get(mid).getDateTaken().compareTo(item.getDateTaken());
            if (dateCompare > 0) {
                low = mid + 1;
                continue;
            }
            if (dateCompare == 0) {
                int nameCompare = sourceList.get(mid).getDisplayName().compareTo(item.getDisplayName());
                if (nameCompare == 0) {
                    return mid;
                }
                if (nameCompare > 0) {
                    low = mid + 1;
                    continue;
                }
            }
            // Reached when mid sorts at or after the target: an older date, or the same date with
            // a smaller name.
            high = mid;
        }

        // Returns -(insertion point + 1), which is negative whenever the item is not found; e.g.
        // in a three-item list where the target belongs at index 1, low ends at 1 and the result
        // is -2. Callers only test for a non-negative index.
        low += 1;
        return -low;
    }
    //endregion

    public static class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

        private ArrayList<MediaItem> images;
        /**
         * Square edge length in pixels used to downsample each decoded image.
         */
        private int size;

        public GalleryAdapter(ArrayList<MediaItem> images) {
            this.images = images;
            this.size = AppResManager.getInstance().getImageGridSize();
        }

        /**
         * Replaces the list reference rather than copying it, then redraws everything.
         */
        public void swapDataSource(ArrayList<MediaItem> dataSource) {
            images = dataSource;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            if (images == null) {
                return 0;
            }
            return images.size();
        }

        public MediaItem getItem(int position) {
            return images.get(position);
        }

        @Override
        public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.more_feature_gallery_item, parent, false);
            return new GalleryAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(GalleryAdapter.ViewHolder holder, int position) {

            MediaItem item = images.get(position);
            // Each path becomes a file scheme Uri so Fresco loads it from local storage.
            Uri mUri = new Uri.Builder()
                    .scheme("file")
                    .path(item.getPath())
                    .build();
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(mUri)
                    .setResizeOptions(new ResizeOptions(size, size))
                    .build();

            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.image.getController())
                    .setImageRequest(imageRequest);
            AbstractDraweeController controller = controllerBuilder.build();
            holder.image.setController(controller);
            // Set on every bind so a recycled cell does not keep the previous item's check state.
            holder.check.setChecked(item.isSelected());
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            WalaImageView image;
            ToggleButton check;

            public ViewHolder(View itemView) {
                super(itemView);
                image = (WalaImageView) itemView.findViewById(R.id.image);
                check = (ToggleButton) itemView.findViewById(R.id.check);
            }
        }
    }

}
