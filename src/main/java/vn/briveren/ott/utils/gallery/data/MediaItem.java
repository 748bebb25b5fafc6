/*
 * Holds one media-store entry as read by the loader: file path, display name and date taken, all
 * fixed at construction, plus a selection flag that the picker can change.
 */
package vn.briveren.ott.utils.gallery.data;

/**
 * One picture of the device's media store.
 */
public class MediaItem {

    private final String path;
    private final String displayName;
    /**
     * Boxed from the constructor's primitive long, so getDateTaken never returns null.
     */
    private final Long dateTaken;
    private boolean selected;

    public MediaItem(String path, String displayName, long dateTaken) {
        this.path = path;
        // A null name becomes the empty string, so getDisplayName never returns null.
        this.displayName = displayName == null ? "" : displayName;
        this.dateTaken = dateTaken;
    }

    public String getPath() {
        return path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Long getDateTaken() {
        return dateTaken;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
