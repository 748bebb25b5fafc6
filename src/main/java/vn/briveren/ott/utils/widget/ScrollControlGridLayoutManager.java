/*
 * A grid layout manager whose vertical scrolling can be switched off at runtime, leaving
 * horizontal scrolling to the base class.
 */
package vn.briveren.ott.utils.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class ScrollControlGridLayoutManager extends GridLayoutManager {

    private boolean isScrollEnabled = true;

    public ScrollControlGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public ScrollControlGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public ScrollControlGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * While the flag is false, canScrollVertically reports false even if the base orientation is
     * vertical, so vertical drags do not scroll the list.
     */
    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        //Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
        return isScrollEnabled && super.canScrollVertically();
    }
}
