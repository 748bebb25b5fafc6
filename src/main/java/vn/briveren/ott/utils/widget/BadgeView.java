/*
 * Count badge that wraps its target at construction: a FrameLayout takes the target's place in the
 * parent, and both the target and the badge live in that frame, with the badge on top because it
 * is added last. Position and margins are kept in fields and turned into FrameLayout gravity and
 * margins by applyLayoutParams(), which each setter calls again so that changes take effect at
 * once. The text is white and the badge starts GONE.
 */
package vn.briveren.ott.utils.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count label pinned over a target view. The target is moved into a FrameLayout that
 * takes its place (same index and layout params) in the parent, and the badge is added above it.
 * The badge starts hidden: show() and hide() switch it.
 */
public class BadgeView extends TextView {

    /**
     * Codes for setBadgePosition; any value outside these falls back to top-right.
     */
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private int badgePosition = POSITION_TOP_RIGHT;
    private int badgeMarginH;
    private int badgeMarginV;

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setVisibility(View.GONE);
        if (target != null) {
            applyTo(target);
        }
    }

    private void applyTo(View target) {
        // The params are read before the target is removed, so the frame can take them over.
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout container = new FrameLayout(getContext());
        // Without a parent the frame is still built, but it is not attached anywhere.
        if (parent != null) {
            // The index is taken before removal, so the frame lands exactly in the target's old
            // slot.
            int index = parent.indexOfChild(target);
            parent.removeView(target);
            parent.addView(container, index, lp);
        }
        // The target fills the frame, so the frame's size follows the params the target had.
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, so the badge draws above it.
        container.addView(this);
        applyLayoutParams();
    }

    private void applyLayoutParams() {
        // Wrap-content keeps the badge only as large as its text and background.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are applied on the sides the gravity pins to; for example, top-right uses the
        // top and right margins.
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                lp.setMargins(badgeMarginH, 0, 0, badgeMarginV);
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                lp.setMargins(0, 0, badgeMarginH, badgeMarginV);
                break;
            case POSITION_CENTER:
                // Margins shift the badge from the centre: positive H to the right, negative V up.
                lp.gravity = Gravity.CENTER;
                lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
                break;
            default:
                // Covers POSITION_TOP_RIGHT, the default, and any unknown value.
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                lp.setMargins(0, badgeMarginV, badgeMarginH, 0);
                break;
        }
        setLayoutParams(lp);
    }

    public void setBadgePosition(int badgePosition) {
        this.badgePosition = badgePosition;
        applyLayoutParams();
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        this.badgeMarginH = horizontal;
        this.badgeMarginV = vertical;
        applyLayoutParams();
    }

    public void setBadgeBackground(Drawable drawable) {
        setBackground(drawable);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
