/*
 * Shows the device's images in a grid. On activity creation the fragment attaches a GalleryAdapter
 * over an empty list and sets the gallery settings to exclude video. It then loads all images on a
 * background task and swaps the loaded list into the adapter on the main thread. Each load marks
 * as selected every image matching an entry of chosenItems, found by a binary search over the list
 * ordered by date and name. A folder loader also fills each folder's four preview images.
 */
package vn.briveren.ott.view.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import vn.briveren.ott.R;
import vn.briveren.ott.utils.gallery.Setting;
import vn.briveren.ott.utils.gallery.data.FolderItem;
import vn.briveren.ott.utils.gallery.data.MediaItem;
import vn.briveren.ott.utils.gallery.loader.MediaLoader;
import vn.briveren.ott.utils.widget.RecyclerTouchListener;
import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.BaseFragment;
import vn.briveren.ott.view.adapter.GalleryAdapter;
import vn.jalvaro.core.move.asynchronous.InAppTask;

public class ImageSelectionActivity extends BaseActivity {

	public static class ImageSelectionFragment extends BaseFragment {

		private ListView imageList = null;
		private ListView albumList = null;
		private ArrayList<FolderItem> albumItems = new ArrayList<>();
		private ArrayList<MediaItem> imageItems = new ArrayList<>();
		/**
		 * Images to mark as selected whenever a list is loaded; it starts empty.
		 */
		private ArrayList<MediaItem> chosenItems = new ArrayList<>();
		private RecyclerView galleryGrid;
        private GalleryAdapter adapter;

        public static Fragment newInstance() {
            return new ImageSelectionFragment();
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.image_selection, container, false);
			galleryGrid = (RecyclerView) view.findViewById(R.id.galleryGrid);
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The adapter starts on the empty list; the loaded list replaces it in onPostExecute.
			adapter = new GalleryAdapter(imageItems);
			galleryGrid.setAdapter(adapter);
			galleryGrid.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), galleryGrid, new RecyclerTouchListener.ClickListener() {
				@Override
				public void onClick(View view, int position) {
					MediaItem item = adapter.getItem(position);
				}


				@Override
				public void onLongClick(View view, int position) {
				}
			}));

			Setting.INSTANCE.setIncludeVideo(getActivity(), false);
			Setting.INSTANCE.setCompareMode(getActivity(), 2);

            new InAppTask<Void, Void, Void>(){

                @Override
                protected Void doInBackground(Void... voids) {
                    // Runs off the main thread and reassigns imageItems, so onPostExecute passes
                    // the field again instead of relying on the list the adapter was built with.
                    getMediaItems();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    adapter.swapDataSource(imageItems);
                }
            }.executeOnExecutor(InAppTask.THREAD_POOL_EXECUTOR);
		}

        public void getMediaFolders() {
            if (albumItems != null) {
                albumItems.clear();
            }
            albumItems = MediaLoader.getFolderItems(getActivity().getContentResolver());
            for (FolderItem folder : albumItems) {
                ArrayList<MediaItem> tempItems = MediaLoader.getMediaItems(folder.getId(), getActivity().getContentResolver());

                MediaItem[] images = folder.getImages();
                // Each folder gets four preview slots: a folder with 2 images fills slots 0 and 1
                // and sets 2 and 3 to null, clearing earlier previews. The array from getImages
                // must have at least four slots.
                for (int j = 0; j < 4; j++) {
                    if (j >= tempItems.size()) {
                        images[j] = null;
                    } else {
                        images[j] = tempItems.get(j);
                    }
                }
            }
        }

        public void getMediaItems(FolderItem folder) {
            if (imageItems != null) {
                imageItems.clear();
            }
            imageItems = MediaLoader.getMediaItems(folder.getId(), getActivity().getContentResolver());
            // Selection is marked only on a non-empty list; each chosen item is located by
            // binarySearch and flagged when found.
            if (imageItems != null && imageItems.size() > 0) {
                for (MediaItem item : chosenItems) {
                    int pos = binarySearch(imageItems, item, 0, imageItems.size() - 1);
                    if (pos >= 0) {
                        imageItems.get(pos).setSelected(true);
                    }
                }
            }
        }

        public void getMediaItems() {
            FragmentActivity activity = getActivity();
            // Returns without loading if the fragment is no longer attached, leaving the list as
            // it was.
            if (activity == null) {
                return;
            }
            if (imageItems != null) {
                imageItems.clear();
            }
            imageItems = MediaLoader.getAllImageItems(activity.getContentResolver());
            if (imageItems != null && imageItems.size() > 0) {
                for (MediaItem item : chosenItems) {
                    int pos = binarySearch(imageItems, item, 0, imageItems.size() - 1);
                    if (pos >= 0) {
                        imageItems.get(pos).setSelected(true);
                    }
                }
            }
        }

        // The list is ordered by date taken, then by display name, both descending.
        public int binarySearch(ArrayList<MediaItem> list, MediaItem key, int start, int end) {
            // Returns the index of the item whose date taken and display name both equal the
            // key's. Otherwise it returns -(insertion point + 1), which is always negative.
            if (start < 0) {
                start = 0;
            }
            while (start <= end && start >= 0) {
                int mid = (start + end) / 2;
                int compareDate = list.get(mid).getDateTaken().compareTo(key.getDateTaken());
                // A list item dated later than the key comes before it in descending order, so the
                // search moves right; an earlier one moves it left.
                if (compareDate > 0) {
                    start = mid + 1;
                    continue;
                } else if (compareDate < 0) {
                    end = mid - 1;
                    continue;
                } else {
                    // Equal dates fall back to the display name, also descending. Example: dates
                    // [5,4,4,2], names at 1 and 2 are "c" and "a", key date 4 name "b". Mid 1
                    // gives "c" > "b", so start is 2. Mid 2 gives "a" < "b", so end is 1. The loop
                    // ends and -3 is returned, meaning insertion at index 2.
                    compareDate = list.get(mid).getDisplayName().compareTo(key.getDisplayName());
                    if (compareDate > 0) {
                        start = mid + 1;
                    } else if (compareDate < 0) {
                        end = mid - 1;
                    } else {
                        return mid;
                    }
                }
            }
            return -(start + 1);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, ImageSelectionFragment.newInstance()).commit();
        setTitle(R.string.check_account);
    }
}
