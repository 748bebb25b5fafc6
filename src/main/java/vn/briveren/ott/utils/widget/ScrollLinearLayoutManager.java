/*
 * Gates vertical scrolling on a flag: canScrollVertically answers false after
 * setScrollEnabled(false), which keeps the RecyclerView from scrolling vertically.
 */
package vn.briveren.ott.utils.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager whose vertical scrolling can be switched off, like
 * ScrollControlGridLayoutManager.
 */
public class ScrollLinearLayoutManager extends LinearLayoutManager {

    private boolean isScrollEnabled = true;

    public ScrollLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // The base check still applies, so a horizontal layout stays non-vertical either way.
        return isScrollEnabled && super.canScrollVertically();
    }
}
