/*
 * Wraps the caller's adapter so that each row is a SwipeMenuLayout: the adapter's view plus a
 * LinearLayout of buttons, both shifted left by the row's offset. onInterceptTouchEvent and
 * onTouchEvent share one small state machine. STATE_NONE waits for a swipe, STATE_SWIPE lets the
 * finger move touchLayout, and STATE_SWALLOW eats a gesture whose down only closed a menu.
 * openedLayout remembers the single open row; on release the row animates to full menu width or to
 * 0. Recycled rows are reset shut, and openedLayout is cleared if it pointed at one.
 */
package vn.briveren.ott.utils.widget.swipemenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows slide left to show a menu of buttons built by a SwipeMenuCreator for the
 * row's view type. A drag past half the menu width opens it, a shorter one closes it; a tap on a
 * button reports (adapter position, menu, button index) to the OnMenuItemClickListener, and the
 * menu closes unless the listener returns true. Touching another row closes an open menu.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * @return true to keep the menu open
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * No gesture is being handled by this class; touches pass to the ListView.
     */
    private static final int STATE_NONE = 0;
    /**
     * A horizontal drag is moving touchLayout's offset.
     */
    private static final int STATE_SWIPE = 1;
    /**
     * The gesture closed a menu on its down; the rest of it, up to UP or CANCEL, is consumed.
     */
    private static final int STATE_SWALLOW = 2;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * Can be replaced through setCloseInterpolator; opening always uses the fixed decelerate
     * curve.
     */
    private Interpolator closeInterpolator = new DecelerateInterpolator();
    private final Interpolator openInterpolator = new DecelerateInterpolator();
    private final int touchSlop;

    private int state = STATE_NONE;
    private float downX;
    private float downY;
    /**
     * The row's offset when the swipe started; finger travel is measured from it.
     */
    private int startOffset;
    /**
     * The row under the current down, or null when the down hit no SwipeMenuLayout.
     */
    private SwipeMenuLayout touchLayout;
    /**
     * The one row left open after a swipe; cleared when that row closes or is recycled.
     */
    private SwipeMenuLayout openedLayout;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setCloseInterpolator(Interpolator closeInterpolator) {
        this.closeInterpolator = closeInterpolator;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every non-null adapter is wrapped, so getAdapter returns the wrapper and the caller's
        // adapter is reached through getWrappedAdapter.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Intercepting a down that closed a menu keeps the row's content from seeing a
                // press or click.
                if (onDown(ev)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (startSwipeIfNeeded(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Calling onDown again on the same down event yields the same result as in the intercept,
        // because a down that closed a menu leaves the state at SWALLOW and is not passed to
        // onDown again.
        if (action == MotionEvent.ACTION_DOWN && state == STATE_NONE && onDown(ev)) {
            return true;
        }
        if (state == STATE_SWALLOW) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                state = STATE_NONE;
            }
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && state == STATE_NONE && startSwipeIfNeeded(ev)) {
            // Once a swipe starts here, a CANCEL copy ends the ListView's own handling of the
            // gesture, such as the pressed row and scrolling.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (state == STATE_SWIPE) {
            if (action == MotionEvent.ACTION_MOVE) {
                // Example: start offset 0, finger moved from x 300 to 220, so setOffset(80).
                // setOffset clamps the result to 0..menu width.
                touchLayout.setOffset(startOffset - (int) (ev.getX() - downX));
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Example: menu width 200, so an offset of 120 opens the menu; exactly 100 closes
                // it, since the test is strict.
                if (touchLayout.offset > touchLayout.menuWidth() / 2) {
                    touchLayout.animateTo(touchLayout.menuWidth(), openInterpolator);
                    openedLayout = touchLayout;
                } else {
                    touchLayout.animateTo(0, closeInterpolator);
                    if (openedLayout == touchLayout) {
                        openedLayout = null;
                    }
                }
                state = STATE_NONE;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Records the touch. Returns true when the touch only closes an open menu (a touch on another
     * row or on the open row's content); the rest of that gesture is then swallowed.
     */
    private boolean onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        state = STATE_NONE;
        int position = pointToPosition((int) downX, (int) downY);
        // For a point on no row, pointToPosition gives -1 and getChildAt returns null for the
        // out-of-range index, which leaves touchLayout null.
        View child = getChildAt(position - getFirstVisiblePosition());
        touchLayout = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
        // The open menu's visible part starts at width - offset. Example: width 1080 and offset
        // 200 mean a touch at x < 880 closes the menu, while x >= 880 reaches the buttons.
        if (openedLayout != null && (openedLayout != touchLayout
                || downX < openedLayout.getWidth() - openedLayout.offset)) {
            openedLayout.animateTo(0, closeInterpolator);
            openedLayout = null;
            state = STATE_SWALLOW;
            return true;
        }
        return false;
    }

    private boolean startSwipeIfNeeded(MotionEvent ev) {
        // Rows with no buttons, or not yet measured, report width 0 and never swipe.
        if (state != STATE_NONE || touchLayout == null || touchLayout.menuWidth() == 0) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // Left swipes always qualify. Right swipes qualify only on a row that is already partly
        // open, to push it shut.
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
                && (dx < 0 || touchLayout.offset > 0)) {
            state = STATE_SWIPE;
            startOffset = touchLayout.offset;
            // downX moves to the current point so the slop distance is not applied as a jump.
            downX = ev.getX();
            // Keeps parents such as a scrolling container from taking over the horizontal drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    private void onItemClick(SwipeMenuLayout layout, int index) {
        // With no listener, the menu always closes after a click.
        boolean keepOpen = onMenuItemClickListener != null
                && onMenuItemClickListener.onMenuItemClick(layout.position, layout.menu, index);
        if (!keepOpen) {
            layout.animateTo(0, closeInterpolator);
            if (openedLayout == layout) {
                openedLayout = null;
            }
        }
    }

    /**
     * A row: the adapter's view with the menu laid out just beyond its right edge. Both move left
     * by offset pixels.
     */
    private class SwipeMenuLayout extends FrameLayout {
        final View contentView;
        final LinearLayout menuView;
        final SwipeMenu menu;
        /**
         * The adapter position of the item this row shows; set on every reset and passed to the
         * click listener.
         */
        int position;
        /**
         * Pixels the row is slid left, kept in 0..menuWidth() by setOffset.
         */
        int offset;
        private ValueAnimator animator;

        SwipeMenuLayout(View contentView, SwipeMenu menu) {
            super(contentView.getContext());
            this.contentView = contentView;
            this.menu = menu;
            menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                menuView.addView(createItemView(menu.getMenuItems().get(i), i),
                        new LinearLayout.LayoutParams(menu.getMenuItems().get(i).getWidth(), LayoutParams.MATCH_PARENT));
            }
            ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
            // Keeps the content view's own height setting, or WRAP_CONTENT when it has no layout
            // params.
            int height = contentParams != null ? contentParams.height : LayoutParams.WRAP_CONTENT;
            addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        private View createItemView(SwipeMenuItem item, final int index) {
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setBackground(item.getBackground());
            view.setText(item.getTitle());
            view.setTextColor(item.getTitleColor());
            // A size of 0, the unset default, leaves the TextView's own text size.
            if (item.getTitleSize() > 0) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            if (item.getIcon() != null) {
                view.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(SwipeMenuLayout.this, index);
                }
            });
            return view;
        }

        int menuWidth() {
            // Measured width, so it reads 0 until the row has been measured.
            return menuView.getMeasuredWidth();
        }

        void setOffset(int newOffset) {
            offset = Math.max(0, Math.min(newOffset, menuWidth()));
            contentView.setTranslationX(-offset);
            menuView.setTranslationX(-offset);
        }

        void animateTo(int target, Interpolator interpolator) {
            // Stops a running animation so two animators do not fight over the offset.
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofInt(offset, target);
            animator.setInterpolator(interpolator);
            animator.setDuration(250);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setOffset((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }

        /**
         * A recycled row now shows another item. It takes the new position, stops animating,
         * shuts, and stops counting as the open row.
         */
        void reset(int position) {
            this.position = position;
            if (animator != null) {
                animator.cancel();
            }
            setOffset(0);
            if (openedLayout == this) {
                openedLayout = null;
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
            int height = contentView.getMeasuredHeight();
            // An unspecified width lets the menu take the sum of its button widths; its height is
            // forced to the content's height.
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int width = right - left;
            contentView.layout(0, 0, width, contentView.getMeasuredHeight());
            // The menu is placed just past the row's right edge and is brought into view only by
            // the negative translation.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), contentView.getMeasuredHeight());
        }

        /**
         * Lets a parent ViewPager leave a left swipe on this row to the menu.
         */
        @Override
        public boolean canScrollHorizontally(int direction) {
            // A positive direction asks whether the row can move further left, which is true until
            // the menu is fully open; a negative one is true while any of it shows.
            return direction > 0 ? offset < menuWidth() : offset > 0;
        }
    }

    /**
     * Wraps each row of the caller's adapter in a SwipeMenuLayout; every other call is passed on.
     */
    private class SwipeMenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView instanceof SwipeMenuLayout) {
                SwipeMenuLayout layout = (SwipeMenuLayout) convertView;
                // The old content view goes back as convertView, so the caller's adapter can
                // recycle its own view.
                View content = adapter.getView(position, layout.contentView, parent);
                // If the adapter returned a different view, a fresh wrapper and menu are built and
                // the old layout is dropped.
                if (content == layout.contentView) {
                    layout.reset(position);
                    return layout;
                }
                return wrap(content, position);
            }
            return wrap(adapter.getView(position, null, parent), position);
        }

        private View wrap(View content, int position) {
            SwipeMenu menu = new SwipeMenu(getContext());
            // The view type is set before the creator runs, so it can choose buttons per type.
            menu.setViewType(adapter.getItemViewType(position));
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            SwipeMenuLayout layout = new SwipeMenuLayout(content, menu);
            layout.reset(position);
            return layout;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers are registered on the wrapped adapter, so its data changes reach the list
            // directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
