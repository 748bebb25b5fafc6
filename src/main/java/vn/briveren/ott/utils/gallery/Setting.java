package vn.briveren.ott.utils.gallery;

import android.content.Context;

/**
 * What the gallery lists and in which order.
 */
public enum Setting {
    INSTANCE;

    /** Newest first (date taken, then name, both descending). */
    public static final int COMPARE_DATE = 2;

    private volatile boolean includeVideo = false;
    private volatile int compareMode = COMPARE_DATE;

    public void setIncludeVideo(Context context, boolean includeVideo) {
        this.includeVideo = includeVideo;
    }

    public void setCompareMode(Context context, int compareMode) {
        this.compareMode = compareMode;
    }

    public boolean isIncludeVideo() {
        return includeVideo;
    }

    public int getCompareMode() {
        return compareMode;
    }
}
