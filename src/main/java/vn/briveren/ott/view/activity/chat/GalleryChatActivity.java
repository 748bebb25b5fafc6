/*
 * Shows the device's images in a grid and lets the user pick up to nine, numbered in the order
 * they were picked, then passes their file paths to EditSlideImageActivity. onCreate builds the
 * grid with an empty list and starts a background task that loads all images through MediaLoader;
 * when it finishes, the new list is swapped into the adapter on the main thread. The picked items
 * are held in the adapter's list. The touch listener edits that list, and onBindViewHolder reads
 * it to show each check badge and its number. Helpers also load folders with up to four thumbnails
 * each and binary-search a newest-first item list.
 */
package vn.briveren.ott.view.activity.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import vn.jalvaro.core.move.asynchronous.InAppTask;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;

/**
 * A page for choosing up to nine images from the device to edit and send.
 */
public class GalleryChatActivity extends BaseActivity {
    private RecyclerView mGalleryGrid;

    private ScrollControlGridLayoutManager mLayoutManager;

    private GalleryAdapter mAdapter;

    private ArrayList<FolderItem> albumItems = new ArrayList<> ();
   private  ArrayList<MediaItem> imageItems = new ArrayList<> ();
    /**
     * Request code passed to startActivityForResult when opening the slide editor.
     */
    private static final int START_SLIDE_IMAGE = 0;
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        getMenuInflater ().inflate (R.menu.gallery_menu, menu);
        return super.onCreateOptionsMenu (menu);
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        return super.onPrepareOptionsMenu (menu);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId ()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_send:
                showProgressDialog();
                /**
                 * Pass the chosen image paths on to the slide editor.
                 */
                final ArrayList<String> mImages = new ArrayList<>();
                // Paths are collected in pick order, so the editor receives them in the same order
                // as the numbered badges.
                for (MediaItem mediaItem : mAdapter.getChosenItems()) {
                    mImages.add(mediaItem.getPath());
                }
                Intent i = new Intent(getBaseContext(), EditSlideImageActivity.class);
                // The ArrayList<String> goes in as a Serializable extra under the key
                // "image_paths".
                i.putExtra ("image_paths", mImages);
                startActivityForResult(i, START_SLIDE_IMAGE);

                finish();
                break;
        }
        return super.onOptionsItemSelected (item);
    }


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar ().setTitle (R.string.gallery);
        setContentView (R.layout.more_feature_gallery);

        mGalleryGrid = (RecyclerView) findViewById (R.id.gallery_grid);
        mGalleryGrid.setHasFixedSize (true);

        // The same column count is given to the spacing decoration below, so the gaps match the
        // number of columns.
        mLayoutManager = new ScrollControlGridLayoutManager (this, AppResManager.getInstance().getGalleryColNum());
        mGalleryGrid.setLayoutManager (mLayoutManager);

        // The 5 dp gap is converted to pixels for the current screen density.
        mGalleryGrid.addItemDecoration (new ItemDecorationAlbumColumns ((int) Utils.convertDpToPixel (getApplicationContext(), 5),
                AppResManager.getInstance().getGalleryColNum()));

        mGalleryGrid.setItemAnimator (new DefaultItemAnimator ());

        // imageItems is still empty here; the adapter gets the loaded list later through
        // swapDataSource.
        mAdapter = new GalleryAdapter (imageItems);
        mGalleryGrid.setAdapter (mAdapter);

        mGalleryGrid.addOnItemTouchListener (new RecyclerTouchListener (this, mGalleryGrid, new RecyclerTouchListener.ClickListener () {
            @Override
            public void onClick (View view, int position) {
                MediaItem choosedItem = mAdapter.getItem(position);

                // Returning right after the removal stops the for-each loop before its iterator
                // advances again, so the list is never iterated after it changes.
                for (MediaItem item : mAdapter.getChosenItems ()) {
                    if (item.equals(choosedItem)) {
                        // Unchoose the item if it was already chosen
                        mAdapter.getChosenItems ().remove (choosedItem);
                        mAdapter.notifyDataSetChanged ();
                        return;
                    }
                }

                // A tenth pick is refused; a toast event is posted on the app bus instead of
                // adding the item.
                if (mAdapter.getChosenItems ().size () < 9) {
                    // Add to choosed item array for selected
                    mAdapter.getChosenItems ().add (choosedItem);
                } else {
                    // show toast about the selection limit
                    ToastEvent event = new ToastEvent (R.string.choose_image_limited);
                    AppBusManager.getInstance ().post (event);
                }

                // Every cell is refreshed because removing an item renumbers all the picks after
                // it, e.g. dropping pick 2 of 3 turns badge 3 into 2.
                mAdapter.notifyDataSetChanged ();
            }

            @Override
            public void onLongClick (View view, int position) {
            }
        }));

        // Both gallery settings are written before the load task below starts.
        Setting.INSTANCE.setIncludeVideo(this, false);

        Setting.INSTANCE.setCompareMode(this, 2);

        // doInBackground reassigns imageItems off the main thread, and onPostExecute hands that
        // new list to the adapter on the main thread.
        new InAppTask<Void, Void, Void> () {
            @Override
            protected Void doInBackground (Void... pms) {
                getMediaItems ();
                return null;
            }

            @Override
            protected void onPostExecute (Void aVoid) {
                super.onPostExecute (aVoid);

                mAdapter.swapDataSource (imageItems);
            }
        }.executeOnExecutor (InAppTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Replaces albumItems with the loader's folders and fills each folder's thumbnail slots with
     * its first four items. The folder's images array must have at least four slots. A folder with
     * two items gets slots 0 and 1 filled and slots 2 and 3 set to null.
     */
    public void getMediaFolders() {
        if (albumItems != null)
            albumItems.clear();

        albumItems = MediaLoader.getFolderItems(getContentResolver());

        for (FolderItem folder : albumItems) {
            // thumbnails
            ArrayList<MediaItem> items = MediaLoader.getMediaItems(folder.getId(), getContentResolver());
            MediaItem[] thumbnails = folder.getImages();
            for (int i = 0; i < 4 ; i++) {
                if (i >= items.size()) {
                    thumbnails[i] = null;
                } else
                    thumbnails[i] = items.get(i);
            }
        }
    }

    /**
     * Empties the current list, then points imageItems at the chosen folder's items as returned by
     * the loader.
     */
    public void getMediaItems(FolderItem folder) {
        if (imageItems != null)
            imageItems.clear();
        imageItems = MediaLoader.getMediaItems(folder.getId(), getContentResolver());
    }
    /**
     * Same as the folder variant but loads every image; onCreate's background task calls this one.
     */
    public void getMediaItems() {
        if (imageItems != null)
            imageItems.clear();
        imageItems = MediaLoader.getAllImageItems(getContentResolver());
    }
    /**
     * Grid adapter that draws each image and its pick badge. The picked list stays across data
     * swaps because only the images reference changes.
     */
    private static class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
        private ArrayList<MediaItem> images = null;
        /**
         * Square edge in pixels that each thumbnail is decoded down to, read once from
         * AppResManager.
         */
        private int size;

        /**
         * Order is pick order, and an item's index plus one is the number shown on its badge.
         */
        private ArrayList<MediaItem> chosenItems = new ArrayList<> ();

        public GalleryAdapter(ArrayList<MediaItem> images){
            this.images = images;

            size = AppResManager.getInstance().getImageGridSize();
        }

        public ArrayList<MediaItem> getChosenItems () {
            return chosenItems;
        }

        /**
         * Replaces the whole backing list and redraws every cell; the list may be null, which
         * counts as zero items.
         */
        public void swapDataSource (ArrayList<MediaItem> images) {
            this.images = images;
            this.notifyDataSetChanged ();
        }

        @Override
        public int getItemCount () {
            return images == null ? 0 : images.size ();
        }

        public MediaItem getItem (int position) {
            return images.get (position);
        }

        @Override
        public ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.gallery_multi_item, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            MediaItem item = this.getItem(position);

            Uri imageUri = new Uri.Builder().scheme("file").path(item.getPath()).build();

            // Declare the controller
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri)
                    .setResizeOptions (new ResizeOptions (size, size))
                    .build();
            // Passing the holder's old controller lets Fresco reuse it when the view is recycled.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.image.getController())
                    .setImageRequest(request)
                    .build();
            holder.image.setController(controller);

            // The badge is hidden first because holders are recycled, and an earlier item's badge
            // would otherwise remain visible.
            holder.check.setVisibility (View.GONE);// Set visibility according to item has been unchecked or not.
            // A linear search with equals finds the pick position. An item picked third shows "3".
            for (int i = 0; i < chosenItems.size (); i ++) {
                if (item.equals (chosenItems.get (i))) {
                    holder.check.setVisibility (View.VISIBLE);// Set visibility according to item has been checked or not.
                    holder.checkNumber.setText (String.valueOf (i + 1));
                    break;
                }
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            WalaImageView image;

            View check;

            TextView checkNumber;

            public ViewHolder(View itemView) {
                super(itemView);

                image = (WalaImageView) itemView.findViewById(R.id.image);
                check = itemView.findViewById(R.id.check);
                checkNumber = itemView.findViewById(R.id.check_number);
            }
        }
    }

    /**
     * Binary search over a list sorted newest first by date taken, then by display name in
     * descending order. The max bound is exclusive. It returns the index of a match, or
     * -(insertion point + 1). For dates [30, 20, 10] and a target of 15: mid 1 (20 > 15) sets min
     * to 2, mid 2 (10 < 15) sets max to 2, and the result is -3, meaning insert at 2.
     */
    public int binarySearch(ArrayList<MediaItem> mediaItems, MediaItem cmp, int min, int max) {
        if (min < 0)
            min = 0;
        while (min < max && min >= 0) {
            int mid = (min + max) / 2;
            int comparedRes = mediaItems.get(mid).getDateTaken().compareTo(cmp.getDateTaken());
            if (comparedRes < 0)
                max = mid;
            else if (comparedRes > 0)
                min = mid + 1;
            else {
                // When dates are equal, the display name breaks the tie in the same descending
                // direction.
                comparedRes = mediaItems.get(mid).getDisplayName()
                        .compareTo(cmp.getDisplayName());
                if (comparedRes < 0)
                    max = mid;
                else if (comparedRes > 0)
                    min = mid + 1;
                else
                    return mid;
            }
        }

        return -(min+1);
    }
}
