/*
 * Blocks user swipes while paging is disabled by answering false from both touch hooks. The pager
 * then neither claims a gesture from its children nor handles one itself.
 */
package vn.briveren.ott.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off; setCurrentItem still changes pages.
 */
public class SwipeControllViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public SwipeControllViewPager(Context context) {
        super(context);
    }

    public SwipeControllViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With the flag off, touches pass on to the page's children instead of being taken as a
        // swipe.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
