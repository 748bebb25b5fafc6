package vn.briveren.ott.utils.gallery.data;

/**
 * A folder (bucket) of the media store, with four cover slots.
 */
public class FolderItem {

    private final String id;
    private final String displayName;
    private final MediaItem[] images = new MediaItem[4];

    public FolderItem(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public MediaItem[] getImages() {
        return images;
    }
}
