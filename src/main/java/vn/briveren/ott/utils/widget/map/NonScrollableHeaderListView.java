/*
 * A ListView whose scrolling can be switched off and which can let its single header view decide
 * whether to take over touches. Callers set two flags. With scrolling off, it never intercepts and
 * it swallows move events. With mapMovable on, the header's onTouchEvent result becomes the
 * intercept decision. addHeaderView keeps only the newest header.
 */
package vn.briveren.ott.utils.widget.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class NonScrollableHeaderListView extends ListView {

    private View mHeaderView;

    public NonScrollableHeaderListView(Context context) {
        super(context);
    }

    public NonScrollableHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollableHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean mapMovable = false;
    private boolean isScrollEnabled = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves events with the children, so rows and the header still get taps
        // while the list itself stays still.
        if (!isScrollEnabled) {
            return false;
        }
        if (mapMovable) {
            if (mHeaderView != null) {
                // If the header reports the event as handled, the list intercepts and takes the
                // rest of the gesture away from its children.
                return mHeaderView.onTouchEvent(ev);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {


        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:

                if (isScrollEnabled) {
                    return super.onTouchEvent(ev);
                }

                // Reached only with scrolling disabled, so the move is reported as unhandled and
                // the list does not scroll; down and up events still reach the default handling,
                // which keeps item clicks working.
                return isScrollEnabled;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        // Only one header is tracked, so the previous one is removed before the new one is stored
        // and added.
        if (mHeaderView != null) {
            removeHeaderView(mHeaderView);
        }
        mHeaderView = v;
        super.addHeaderView(v, data, isSelectable);
    }

    public void setMapMovable(boolean mapMovable) {

        this.mapMovable = mapMovable;
    }

    /**
     * Tell the listview whether it should be able to scroll or not.
     *
     * @param enable <code>true</code> to enable scrolling of the listview.
     *               <code>false</code> to disable it.
     */
    public void setScrollEnabled(boolean enable) {

        isScrollEnabled = enable;
    }

    public boolean isScrollEnabled() {
        return isScrollEnabled;
    }
}
