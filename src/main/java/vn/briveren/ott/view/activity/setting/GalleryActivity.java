/*
 * Shows the images found by MediaLoader in a grid and returns the tapped image's file path to the
 * caller. The activity hosts GallerFragment in its content view and passes its intent extras on as
 * fragment arguments. The fragment sets up the grid, loads images on a background InAppTask, and
 * hands the loaded list to GalleryAdapter in onPostExecute. A tap reads the item from the adapter
 * and finishes with RESULT_OK and the path under the "result" extra.
 */
package vn.briveren.ott.view.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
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
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.BaseFragment;
import vn.jalvaro.core.move.asynchronous.InAppTask;

public class GalleryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.gallery);
        Fragment fragment = new GallerFragment();
        // Extras from the starting intent become the fragment's arguments.
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    public static class GallerFragment extends BaseFragment implements View.OnClickListener {
        private RecyclerView mGalleryGrid;
        private GalleryAdapter mAdapter;
        private ScrollControlGridLayoutManager mLayoutManager;
        private ArrayList<FolderItem> albumItems = new ArrayList<>();

        private ArrayList<MediaItem> imageItems = new ArrayList<>();
        /**
         * Items to show as selected. After each load, their matches in imageItems are found with
         * binarySearch and flagged.
         */
        private ArrayList<MediaItem> chosenItems = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.more_feature_gallery, container, false);
            mGalleryGrid = (RecyclerView) v.findViewById(R.id.gallery_grid);
            return v;
        }

        /**
         * Sets RESULT_OK with the path under "result" and closes the host activity, so the caller
         * receives the path through its activity result.
         */
        private void done(String result) {
            Intent data = new Intent();
            data.putExtra("result", result);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            mGalleryGrid.setHasFixedSize(true);
            // Column count and spacing come from AppResManager. The same column number goes to the
            // decoration so the gaps line up with the columns, and 5 dp is converted to pixels for
            // the gap.
            mLayoutManager = new ScrollControlGridLayoutManager(getActivity(), AppResManager.getInstance().getGalleryColNum());
            mGalleryGrid.setLayoutManager(mLayoutManager);
            mGalleryGrid.addItemDecoration(new ItemDecorationAlbumColumns((int) Utils.convertDpToPixel(getContext(), 5), AppResManager.getInstance().getGalleryColNum()));
            mGalleryGrid.setItemAnimator(new DefaultItemAnimator());
            // The adapter starts on the still empty imageItems list and gets the loaded list later
            // through swapDataSource.
            mAdapter = new GalleryAdapter(imageItems);
            mGalleryGrid.setAdapter(mAdapter);
            mGalleryGrid.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mGalleryGrid, new RecyclerTouchListener.ClickListener() {

                @Override
                public void onClick(View view, final int position) {
                    MediaItem item = mAdapter.getItem(position);
                    done(item.getPath());
                }

                @Override
                public void onLongClick(View view, int position) {
                }

            }));

            // Loader settings are set on the shared Setting object before the background load
            // starts.
            Setting.INSTANCE.setIncludeVideo(getActivity(), false);
            Setting.INSTANCE.setCompareMode(getActivity(), 2);
            // Loading queries the content resolver, so it runs on the thread pool executor.
            // onPostExecute runs on the main thread, and that is where the adapter gets the new
            // list and redraws.
            new InAppTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    getMediaItems();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    mAdapter.swapDataSource(imageItems);
                }
            }.executeOnExecutor(InAppTask.THREAD_POOL_EXECUTOR);
        }

        public void getMediaFolders() {
            if (albumItems != null) {
                albumItems.clear();
            }
            albumItems = MediaLoader.getFolderItems(getActivity().getContentResolver());
            for (FolderItem folder : albumItems) {
                ArrayList<MediaItem> list = MediaLoader.getMediaItems(folder.getId(), getActivity().getContentResolver());
                MediaItem[] images = folder.getImages();
                // Fills the folder's first four preview slots from its items and sets slots past
                // the end to null. For a folder with two items, slots 0 and 1 get them and slots 2
                // and 3 become null. The folder's image array must hold at least four entries.
                for (int i = 0; i < 4; i++) {
                    if (i >= list.size()) {
                        images[i] = null;
                    } else {
                        images[i] = list.get(i);
                    }
                }
            }
        }

        public void getMediaItems(FolderItem folder) {
            if (imageItems != null) {
                imageItems.clear();
            }
            // Loads only this folder's items, then marks the chosen ones the same way the
            // all-images version does.
            imageItems = MediaLoader.getMediaItems(folder.getId(), getActivity().getContentResolver());
            if (imageItems != null && imageItems.size() > 0) {
                for (MediaItem item : chosenItems) {
                    int index = binarySearch(imageItems, item, 0, imageItems.size() - 1);
                    if (index >= 0) {
                        imageItems.get(index).setSelected(true);
                    }
                }
            }
        }

        public void getMediaItems() {
            if (imageItems != null) {
                imageItems.clear();
            }
            Activity activity = getActivity();
            // Returns early when the fragment is no longer attached, leaving imageItems cleared,
            // so onPostExecute then gives the adapter that empty list.
            if (activity == null) {
                return;
            }
            imageItems = MediaLoader.getAllImageItems(activity.getContentResolver());
            if (imageItems != null && imageItems.size() > 0) {
                for (MediaItem item : chosenItems) {
                    // Each chosen item is looked up over the whole list. A negative result means
                    // no match, so nothing is flagged for that item.
                    int index = binarySearch(imageItems, item, 0, imageItems.size() - 1);
                    if (index >= 0) {
                        imageItems.get(index).setSelected(true);
                    }
                }
            }
        }

        // The list is ordered by date taken, then display name, both descending.
        public int binarySearch(ArrayList<MediaItem> list, MediaItem target, int left, int right) {
            // A negative start is clamped to 0, and the loop also stops if left goes negative.
            if (left < 0) {
                left = 0;
            }
            // Returns the index of the item whose date taken and display name both equal the
            // target's, or -(insertion point + 1) when none does. Both keys sort descending, so a
            // center that compares greater than the target moves the search right. Example: dates
            // [5,3,3,1], with names "c" at 1 and "b" at 2. A target with date 3 and name "b" first
            // probes 1, finds "c" greater and sets left to 2, then probes 2 and returns 2. A
            // target with date 4 ends with left 1 and returns -2.
            while (left <= right && left >= 0) {
                int center = (left + right) / 2;
                int comare = list.get(center).getDateTaken().compareTo(target.getDateTaken());
                if (comare >= 0) {
                    if (comare > 0) {
                        left = center + 1;
                        continue;
                    } else {
                        // The dates tie, so the display name decides, again in descending order.
                        comare = list.get(center).getDisplayName().compareTo(target.getDisplayName());
                        if (comare >= 0) {
                            if (comare > 0) {
                                left = center + 1;
                                continue;
                            } else {
                                return center;
                            }
                        } else {
                            right = center - 1;
                            continue;
                        }
                    }
                } else {
                    right = center - 1;
                    continue;
                }

            }
            // Not found: left is where the target would go, and the result is made negative so
            // that index 0 stays distinct from absent.
            return -(left + 1);
        }

        @Override
        public void onClick(View v) {
        }

        private static class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

            private ArrayList<MediaItem> images;
            /**
             * Square edge in pixels used to resize decoded thumbnails.
             */
            private int size;

            public GalleryAdapter(ArrayList<MediaItem> images) {
                this.images = images;
                this.size = AppResManager.getInstance().getImageGridSize();
            }

            /**
             * Replaces the list reference and redraws every row, with no diffing.
             */
            public void swapDataSource(ArrayList<MediaItem> images) {
                this.images = images;
                notifyDataSetChanged();
            }

            @Override
            public int getItemCount() {
                return images == null ? 0 : images.size();
            }

            public MediaItem getItem(int pos) {
                return images.get(pos);
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_feature_gallery_item, parent, false);
                return new ViewHolder(v);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                MediaItem item = getItem(position);
                // Builds a file URI from the item path and asks Fresco to resize to size by size,
                // so small cells don't decode full-size images.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(new Uri.Builder().scheme("file").path(item.getPath()).build())
                        .setResizeOptions(new ResizeOptions(size, size)).build();
                // Passing the old controller lets Fresco reuse it when a recycled holder is bound
                // again.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(holder.image.getController()).setImageRequest(request).build();
                holder.image.setController(controller);
                // The toggle shows the selected flag set by the chosen-items pass.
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
}
