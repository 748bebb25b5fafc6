/*
 * Lays out the first child fixed at the top and the second child just below the bottom edge,
 * raised by slideOffset times its measured height. Every offset change goes through applyOffset,
 * which requests layout so onLayout moves the panel, and notifies listeners. setPanelState
 * animates the offset with a ValueAnimator, holding the state at DRAGGING until the last frame
 * sets the target. A finger drag detected in onInterceptTouchEvent moves the offset directly in
 * onTouchEvent. On release it snaps to the nearest of COLLAPSED, ANCHORED or EXPANDED through
 * setPanelState. The down position, the drag flag and the running animator are shared between
 * these paths.
 */
package vn.briveren.ott.utils.widget.slidinguppanel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Two children: the main content (first) and a panel (second) that slides up over it from the
 * bottom edge. The slide offset runs from 0 (collapsed, panel out of sight) through the anchor
 * point to 1 (expanded, panel top at this view's top). setPanelState animates to a state;
 * listeners get every offset and every state change. While the panel is open, a tap on the
 * content above it goes to the fade click listener. Dragging the panel by touch works only while
 * touch is enabled.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    private static final int ANIMATION_DURATION = 250;

    private final List<PanelSlideListener> panelSlideListeners = new ArrayList<>();
    /**
     * Holds DRAGGING both while an animation runs and while a finger drags the panel.
     */
    private PanelState slideState = PanelState.COLLAPSED;
    private float slideOffset = 0f;
    /**
     * The default of 1 equals the EXPANDED offset, so ANCHORED and EXPANDED coincide until an
     * anchor is set.
     */
    private float anchorPoint = 1f;
    private boolean touchEnabled = true;
    private OnClickListener fadeOnClickListener;
    /**
     * Set only while an animation runs; a new setPanelState call or a drag start cancels it and
     * clears it.
     */
    private ValueAnimator animator;
    private final int touchSlop;

    private float downX;
    private float downY;
    /**
     * Offset when the drag began; onTouchEvent adds the finger's travel since downY to it.
     */
    private float dragStartOffset;
    private boolean dragging;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        panelSlideListeners.add(listener);
    }

    public void setFadeOnClickListener(OnClickListener listener) {
        this.fadeOnClickListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /**
     * @param anchorPoint share of the slide range, 0..1; out-of-range values are clamped
     */
    public void setAnchorPoint(float anchorPoint) {
        this.anchorPoint = Math.max(0f, Math.min(anchorPoint, 1f));
    }

    public float getAnchorPoint() {
        return anchorPoint;
    }

    public PanelState getPanelState() {
        return slideState;
    }

    public void setPanelState(PanelState state) {
        // DRAGGING names a transition, not a resting place, so it and null are ignored.
        if (state == null || state == PanelState.DRAGGING) {
            return;
        }
        // A running animation is replaced, and the new one starts from the current offset. Only
        // when nothing is animating does a request for the current state do nothing.
        if (animator != null) {
            animator.cancel();
            animator = null;
        } else if (state == slideState) {
            return;
        }
        final PanelState target = state;
        float targetOffset = offsetFor(state);
        // Before the first layout, or with no panel child, the offset jumps straight to the target
        // and listeners hear one state change.
        if (getHeight() == 0 || getPanel() == null) {
            applyOffset(targetOffset);
            setStateInternal(target);
            return;
        }
        setStateInternal(PanelState.DRAGGING);
        animator = ValueAnimator.ofFloat(slideOffset, targetOffset);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
                // The identity check keeps an animator that has since been replaced from clearing
                // the field or setting its own target state.
                if (animation.getAnimatedFraction() >= 1f && animator == animation) {
                    animator = null;
                    setStateInternal(target);
                }
            }
        });
        animator.start();
    }

    private float offsetFor(PanelState state) {
        switch (state) {
            case EXPANDED:
                return 1f;
            case ANCHORED:
                return anchorPoint;
            default:
                return 0f;
        }
    }

    private void setStateInternal(PanelState state) {
        if (state == slideState) {
            return;
        }
        PanelState previous = slideState;
        slideState = state;
        // The listener list is copied before the loop, so a callback may add listeners without
        // breaking it.
        for (PanelSlideListener listener : new ArrayList<>(panelSlideListeners)) {
            listener.onPanelStateChanged(getPanel(), previous, state);
        }
    }

    private void applyOffset(float offset) {
        // An equal offset causes no relayout and no repeated onPanelSlide.
        if (offset == slideOffset) {
            return;
        }
        slideOffset = offset;
        requestLayout();
        for (PanelSlideListener listener : new ArrayList<>(panelSlideListeners)) {
            listener.onPanelSlide(getPanel(), offset);
        }
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int panelTop() {
        View panel = getPanel();
        int range = panel != null ? panel.getMeasuredHeight() : 0;
        // Example: view height 1000, panel height 400. Offset 0 puts the panel top at 1000, just
        // out of sight; 0.5 puts it at 800; 1 puts it at 600.
        return getHeight() - (int) (slideOffset * range);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int childHeightSpec;
            // The first child and MATCH_PARENT panels get the full height, WRAP_CONTENT panels at
            // most that, and fixed heights exactly. The panel's measured height is the slide
            // range.
            if (i == 0 || lp.height == LayoutParams.MATCH_PARENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else if (lp.height == LayoutParams.WRAP_CONTENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            }
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            // The main child never moves. The panel is laid out after it and so is drawn over it.
            main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        }
        View panel = getPanel();
        if (panel != null) {
            int top = panelTop();
            panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only when the down was on the panel, touch is enabled, and the
                // vertical travel passes the touch slop and exceeds the horizontal travel.
                if (touchEnabled && downY >= panelTop() && Math.abs(ev.getY() - downY) > touchSlop
                        && Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
                    if (animator != null) {
                        animator.cancel();
                        animator = null;
                    }
                    dragging = true;
                    dragStartOffset = slideOffset;
                    // downY moves to the current point so the slop distance is not added to the
                    // offset as a jump.
                    downY = ev.getY();
                    setStateInternal(PanelState.DRAGGING);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap is an UP within slop of the down on both axes, above the panel, while it
                // is at least partly open.
                if (slideOffset > 0 && fadeOnClickListener != null && ev.getY() < panelTop()
                        && Math.abs(ev.getX() - downX) <= touchSlop && Math.abs(ev.getY() - downY) <= touchSlop) {
                    fadeOnClickListener.onClick(this);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When no child took the down, later events come straight here without interception, so
        // the drag check is run by hand.
        if (!dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            onInterceptTouchEvent(ev);
        }
        if (!dragging) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && slideOffset > 0 && fadeOnClickListener != null
                    && ev.getY() < panelTop()) {
                fadeOnClickListener.onClick(this);
            }
            // Claiming the DOWN is what makes later MOVE and UP events arrive here. It is done for
            // a down on an open panel's content area, or on the panel when touch is enabled.
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN
                    && ((slideOffset > 0 && ev.getY() < panelTop()) || (touchEnabled && ev.getY() >= panelTop()));
        }
        View panel = getPanel();
        // The floor of 1 avoids division by zero for an empty panel.
        int range = panel != null ? Math.max(1, panel.getMeasuredHeight()) : 1;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Example: range 400, start offset 0.25, finger 100 px higher than downY gives
                // 0.5, clamped to 0..1.
                float offset = dragStartOffset + (downY - ev.getY()) / range;
                applyOffset(Math.max(0f, Math.min(offset, 1f)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                PanelState nearest = PanelState.COLLAPSED;
                // Ties keep the earlier candidate. Example: anchor 0.5 and offset 0.7 gives
                // ANCHORED, since its distance is 0.2 against 0.3 to EXPANDED.
                if (Math.abs(slideOffset - anchorPoint) < Math.abs(slideOffset - offsetFor(nearest))) {
                    nearest = PanelState.ANCHORED;
                }
                if (Math.abs(slideOffset - 1f) < Math.abs(slideOffset - offsetFor(nearest))) {
                    nearest = PanelState.EXPANDED;
                }
                // Setting DRAGGING without notifying listeners ensures setPanelState cannot take
                // its early return, because its target is never DRAGGING.
                slideState = PanelState.DRAGGING;
                setPanelState(nearest);
                break;
        }
        return true;
    }
}
