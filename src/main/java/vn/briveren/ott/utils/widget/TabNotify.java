/*
 * Builds a tab icon holder from two full-size image views stacked in a frame, a badge tied to the
 * upper icon and a single-line text view. The badge is sized and placed in density-independent
 * units converted at construction. The text view is configured but not added to this frame, and
 * callers reach it and the other parts through the getters.
 */
package vn.briveren.ott.utils.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import vn.briveren.ott.R;

public class TabNotify extends FrameLayout {
    private ImageView mIcon;
    private ImageView mImpIcon;
    private BadgeView mBadge;
    private TextView mTextView;

    public TabNotify(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        setup();
    }

    public TabNotify(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setup();
    }

    public TabNotify(Context context, AttributeSet attrs) {
        super(context, attrs);

        setup();
    }

    public TabNotify(Context context) {
        super(context);

        setup();
    }

    private void setup() {
        mImpIcon = new ImageView(getContext());
        mImpIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // This view is added first, so it is drawn beneath mIcon, which fills the same area.
        addView(mImpIcon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIcon = new ImageView(getContext());
        mIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(mIcon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        //BadgeView
        mBadge = new BadgeView(getContext(), mIcon);
        mBadge.setGravity(Gravity.CENTER);
        mBadge.setMinWidth(dipToPixels(18));
        mBadge.setBadgePosition(5);
        mBadge.setBadgeBackground(getResources().getDrawable(R.drawable.bg_circle_tab_notify));
        mBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mBadge.setMinimumWidth(dipToPixels(16));
        mBadge.setBadgeMargin(dipToPixels(13), dipToPixels(-10));

        //sidenotify
        mTextView = new TextView(getContext());
        mTextView.setSingleLine();
        mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    private int dipToPixels(int dip) {
        Resources r = getResources();
        // Converts with the screen density and truncates: 13 dp at density 1.5 is 19.5, giving 19,
        // and negative values such as -10 convert the same way.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                r.getDisplayMetrics());
        return (int) px;
    }

    public ImageView getIcon() {
        return mIcon;
    }

    /**
     * Only swaps the stored reference. The view added in setup stays in the frame, and the badge
     * keeps the icon it was built with.
     */
    public void setIcon(ImageView mIcon) {
        this.mIcon = mIcon;
    }

    public ImageView getImpIcon() {
        return mImpIcon;
    }

    public void setImpIcon(ImageView mImpIcon) {
        this.mImpIcon = mImpIcon;
    }

    public BadgeView getBadge() {
        return mBadge;
    }

    public void setBadge(BadgeView mBadge) {
        this.mBadge = mBadge;
    }

    public TextView getTextView() {
        return mTextView;
    }
}
