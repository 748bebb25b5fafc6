/*
 * A list view that stretches a header view while the user drags down past the top of the list and
 * shrinks it back on the reverse drag. setParallaxView picks the view, and setViewsBounds then
 * fixes its minimum and maximum height from its laid-out height. overScrollBy routes every
 * over-scroll to an inner handler that rewrites the view's layout height before the normal
 * over-scroll runs. The view must be set before any over-scroll reaches the list, since the
 * handler reads it without a null check. ResetAnimimation can animate the height back to a target.
 */
package vn.briveren.ott.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

public class ParallaxScrollListView extends ListView implements AbsListView.OnScrollListener {
    View mView;
    /**
     * Both bounds stay -1 until setViewsBounds runs. While the maximum is -1, any existing height
     * exceeds it, so the handler does nothing.
     */
    int mViewHeight = -1;
    int mViewMaxHeight = -1;

    public static final double NO_ZOOM = 1;
    public static final double ZOOM_X2 = 2;

    public ParallaxScrollListView(Context context) {
        super(context);
    }

    public ParallaxScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addHeaderView(View v) {
        super.addHeaderView(v);
        // Installs the empty internal listener through the superclass, replacing any scroll
        // listener set before the header was added.
        super.setOnScrollListener(mOnScrollListener);

    }

    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        super.addHeaderView(v, data, isSelectable);
        super.setOnScrollListener(mOnScrollListener);
    }

    private final OnScrollListener mOnScrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                   int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                   int maxOverScrollY, boolean isTouchEvent) {

        boolean flag = scrollByListener.overScrollBy(deltaX, deltaY, scrollX,
                scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                maxOverScrollY, isTouchEvent);

        // The handler always returns false, so the list's own over-scroll still runs after the
        // header is resized.
        flag = flag
                || super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
                scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY,
                isTouchEvent);

        return flag;
    }

    private ParallaxScrollListView.OnOverScrollByListener scrollByListener = new ParallaxScrollListView.OnOverScrollByListener() {

        @Override
        public boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                    int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                    int maxOverScrollY, boolean isTouchEvent) {

            // Only user drags resize the view, and nothing happens once it is already taller than
            // the maximum.
            if (mView.getHeight() > mViewMaxHeight
                    || !isTouchEvent) {
                return false;
            }

            if (deltaY < 0) {
                // Pulling down (negative deltaY) grows the view by half the drag, capped at the
                // maximum. Height 300, deltaY -40 and max 600 give 320, while deltaY -1 gives 0 by
                // integer division and no growth.
                if (mView.getHeight() - (deltaY / 2) >= mViewHeight) {
                    mView.getLayoutParams().height = (mView.getHeight()
                            - deltaY / 2 < mViewMaxHeight) ? mView
                            .getHeight() - deltaY / 2 : mViewMaxHeight;

                    mView.requestLayout();
                    return false;
                }
            } else if (mView.getHeight() > mViewHeight) {

                // Dragging back up shrinks the view by the full delta but never below the minimum:
                // height 320, deltaY 40 and minimum 300 give 300.
                mView.getLayoutParams().height = (mView.getHeight() - deltaY > mViewHeight) ? mView
                        .getHeight() - deltaY : mViewHeight;

                mView.requestLayout();
            }
            return false;
        }

    };

    private interface OnOverScrollByListener {

        boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                             int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                             int maxOverScrollY, boolean isTouchEvent);

    }
    private interface OnTouchEventListener {
        void onTouchEvent(MotionEvent ev);
    }

    private  OnTouchEventListener touchListener = new OnTouchEventListener() {
        @Override
        public void onTouchEvent(MotionEvent ev) {

        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        touchListener.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    public void setParallaxView(View view) {
        this.mView = view;

        // Centre-crop keeps an image filling the view as its height changes.
        if (view instanceof ImageView) {
            ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    public class ResetAnimimation extends Animation {

        View mView;

        int targetHeight;
        int originalHeight;
        int extraHeight;

        protected ResetAnimimation(View view, int targetHeight) {

            mView = view;
            this.targetHeight = targetHeight;
            originalHeight = view.getHeight();
            extraHeight = this.targetHeight - originalHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation t) {

            // Moves linearly from the starting height to the target. From 450 to 300, extraHeight
            // is -150, so at time 0.5 the height is 375 and at time 1 it is 300.
            int value = (int) (targetHeight - extraHeight * (1 - interpolatedTime));
            mView.getLayoutParams().height = value;
            mView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                               int parentHeight) {

            super.initialize(width, height, parentWidth, parentHeight);
        }
    }

    /**
     * Sets the height bounds of the parallax view, once: its current height
     * becomes the minimum and the maximum is that height times the scale.
     *
     * @param scale
     */
    public void setViewsBounds(double scale) {
        // If this is called before layout, getHeight is 0 and the bounds lock at 0, since the
        // check only passes while the minimum is still -1.
        if (mViewHeight == -1) {
            mViewHeight = mView.getHeight();
            mViewMaxHeight = (int) (mViewHeight * scale);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }
}
