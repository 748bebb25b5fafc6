/*
 * Keeps a row of tabs in step with a ViewPager. setViewPager registers pageListener and builds the
 * tabs through notifyDataSetChanged. Each scroll callback then stores the page and its fractional
 * offset in currentPosition and currentPositionOffset. Those two fields are the shared state:
 * updateTabs turns them into per-tab alpha, and dispatchDraw into the indicator's position, so
 * both follow a swipe continuously. setViewPager must run before notifyDataSetChanged, which reads
 * the pager.
 */
package vn.briveren.ott.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * One equal-width tab per page of a ViewPager, with an indicator line that follows the pager while
 * it scrolls. Tapping a tab selects its page. Adapters that are IconTabProviders get TabNotify
 * icon tabs whose selected icon fades into the implicit (unselected) one as pages scroll; other
 * adapters get text tabs from getPageTitle.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    public interface IconTabProvider {
        int getPageIconResId(int position);

        int getPageIconResIdImplicit(int position);

        String getPageStringResId(int position);
    }

    private ViewPager pager;
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    private final Paint indicatorPaint = new Paint();
    /**
     * Indicator thickness in pixels, fixed at construction as 3 dp, which is 9 px at density 3.
     */
    private final int indicatorHeight;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page at the left edge and positionOffset the fraction moved toward
            // the next page, so page 2 with offset 0.25 means a quarter of the way to page 3.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            updateTabs();
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // During a scroll onPageScrolled already tracks the position, so selection changes the
            // state only when no partial offset is pending.
            if (currentPositionOffset == 0f) {
                currentPosition = position;
                updateTabs();
                invalidate();
            }
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        indicatorPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Removing first keeps the listener registered only once when setViewPager is called again
        // with the same pager.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        // Read before the tabs are built, so updateTabs highlights the pager's current page from
        // the start.
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // Old tabs are dropped on every rebuild, so any wrapper put around a tab view (see
        // getTabView) is lost with them.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof IconTabProvider) {
                IconTabProvider provider = (IconTabProvider) adapter;
                TabNotify iconTab = new TabNotify(getContext());
                iconTab.getIcon().setImageResource(provider.getPageIconResId(i));
                iconTab.getImpIcon().setImageResource(provider.getPageIconResIdImplicit(i));
                iconTab.setContentDescription(provider.getPageStringResId(i));
                tab = iconTab;
            } else {
                TextView textTab = new TextView(getContext());
                textTab.setText(adapter.getPageTitle(i));
                textTab.setGravity(Gravity.CENTER);
                textTab.setTextColor(Color.WHITE);
                textTab.setSingleLine();
                tab = textTab;
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 splits the strip evenly: four tabs on a 400 px strip get
            // 100 px each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabs();
    }

    /**
     * The tab view of a page: a TabNotify for icon tabs, a TextView otherwise. A view that was
     * wrapped later (for example by a BadgeView) is still returned.
     */
    public View getTabView(int position) {
        View child = getChildAt(position);
        // A TabNotify child is returned as it is. Any other container counts as a wrapper, and its
        // first child is the tab.
        if (child instanceof ViewGroup && !(child instanceof TabNotify)
                && ((ViewGroup) child).getChildCount() > 0) {
            return ((ViewGroup) child).getChildAt(0);
        }
        return child;
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            // Selection weight from 0 to 1. With currentPosition 1 and offset 0.25, tab 1 gets
            // 0.75, tab 2 gets 0.25 and every other tab gets 0.
            float selected = 0f;
            if (i == currentPosition) {
                selected = 1f - currentPositionOffset;
            } else if (i == currentPosition + 1) {
                selected = currentPositionOffset;
            }
            View tab = getTabView(i);
            // Icon tabs cross-fade: the selected icon takes the weight as its alpha and the
            // implicit icon takes the rest, so the two alphas always sum to 1.
            if (tab instanceof TabNotify) {
                ((TabNotify) tab).getIcon().setAlpha(selected);
                ((TabNotify) tab).getImpIcon().setAlpha(1f - selected);
            } else if (tab != null) {
                // Text tabs range from alpha 0.6 when unselected to 1 when fully selected; a
                // weight of 0.75 gives 0.9.
                tab.setAlpha(0.6f + 0.4f * selected);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Skips drawing when the strip is empty or the stored position is past the last tab, for
        // instance after the adapter shrank.
        if (getChildCount() == 0 || currentPosition >= getChildCount()) {
            return;
        }
        View tab = getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Between pages the indicator slides: with offset 0.25, moving from a tab at 0–100 px to
        // one at 100–200 px, it spans 25–125 px. The last tab has no next tab, so it is excluded
        // here.
        if (currentPositionOffset > 0f && currentPosition < getChildCount() - 1) {
            View next = getChildAt(currentPosition + 1);
            left = left + currentPositionOffset * (next.getLeft() - left);
            right = right + currentPositionOffset * (next.getRight() - right);
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
