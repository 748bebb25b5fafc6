/*
 * Draws the adapter's section labels down the right edge of the list and turns touches there into
 * jumps to a section. updateSections caches the sections array that both drawing and touch
 * handling read, so it must run again after the labels change. dispatchDraw paints the labels over
 * the rows in equal vertical slots. onInterceptTouchEvent claims any gesture that starts in the
 * bar, so onTouchEvent can map its y to a slot and select that section's first row.
 */
package vn.briveren.ott.utils.widget.indexablelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.WrapperListAdapter;

/**
 * ListView with a section index bar down its right edge when fast scroll is enabled. The sections
 * come from the adapter's SectionIndexer (also through a header/footer wrapper); touching or
 * dragging on the bar jumps to that section. updateSections() re-reads them after the adapter's
 * data changed.
 */
public class IndexableListView extends ListView {

    /**
     * Off by default, so no bar is drawn and no touch is claimed until setFastScrollEnabled(true).
     */
    private boolean indexBarEnabled = false;
    /**
     * Kept non-null; an empty array turns off both drawing and touch handling through the length
     * checks.
     */
    private Object[] sections = new Object[0];
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The bar width is 20dp in pixels. It sets both the hit zone (x >= width - barWidth) and the
     * label column, which is centred half that width in from the edge.
     */
    private final float barWidth;

    public IndexableListView(Context context) {
        this(context, null);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    /**
     * Shows or hides the index bar; the platform fast-scroll thumb is not used.
     */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        indexBarEnabled = enabled;
        updateSections();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        updateSections();
    }

    public void updateSections() {
        SectionIndexer indexer = getIndexer();
        Object[] newSections = indexer != null ? indexer.getSections() : null;
        // getSections may return null, and so may the missing indexer; both become an empty array
        // so later code needs no null checks.
        sections = newSections != null ? newSections : new Object[0];
        invalidate();
    }

    private SectionIndexer getIndexer() {
        ListAdapter adapter = getAdapter();
        // Peels header/footer wrappers one at a time. It stops at the first adapter that is itself
        // a SectionIndexer, even if that adapter is also a wrapper.
        while (adapter instanceof WrapperListAdapter && !(adapter instanceof SectionIndexer)) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!indexBarEnabled || sections.length == 0) {
            return;
        }
        // Each section gets an equal slice of the padded height, e.g. 600 px with no padding and
        // 26 sections gives slots of about 23.08 px.
        float slot = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) sections.length;
        float x = getWidth() - barWidth / 2;
        for (int i = 0; i < sections.length; i++) {
            // ascent is negative and its magnitude is larger than descent, so subtracting half
            // their sum moves the baseline down, which centres the glyphs on the slot's midpoint.
            float y = getPaddingTop() + slot * i + slot / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), x, y, textPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the gesture here keeps a touch on the bar from pressing or clicking the row
        // beneath it.
        if (isOnIndexBar(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isOnIndexBar(ev)) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                float slot = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) sections.length;
                // Example: y = 50 with slots of 23.08 px gives section 2. The clamp keeps touches
                // in the top or bottom padding on the first or last section.
                int section = (int) ((ev.getY() - getPaddingTop()) / slot);
                section = Math.max(0, Math.min(section, sections.length - 1));
                SectionIndexer indexer = getIndexer();
                if (indexer != null) {
                    // getPositionForSection counts adapter rows only, so header views are added to
                    // get the ListView position.
                    setSelection(indexer.getPositionForSection(section) + getHeaderViewsCount());
                }
            }
            // UP and CANCEL on the bar are consumed too, so the list neither scrolls nor clicks.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnIndexBar(MotionEvent ev) {
        return indexBarEnabled && sections.length > 0 && ev.getX() >= getWidth() - barWidth;
    }
}
