/*
 * Scroll container that creates one contact bubble field as its only child and sets its own height
 * from the last rows of that field. scrollToBottom only sets a flag and requests layout. The
 * following onLayout clears the flag, scrolls to the bottom and puts the cursor at the end, so the
 * scroll uses the freshly laid-out content height.
 */
package vn.briveren.ott.utils.widget.chip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

@SuppressWarnings("JavaDoc")
public class BubbleViewContainer extends ScrollView {

    private BubbleEditText bubbleEditText;

    private boolean scrollToBottom = false;

    private int maxRows;

    public BubbleViewContainer(final Context context) {
        super(context);

        this.initLayout();
    }

    public BubbleViewContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.initLayout();
    }

    public BubbleViewContainer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        this.initLayout();
    }

    public void initLayout() {
        this.bubbleEditText = new BubbleEditText(this.getContext());
        this.addView(this.bubbleEditText);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (this.scrollToBottom) {
            this.scrollToBottom = false;
            this.fullScroll(ScrollView.FOCUS_DOWN);
            this.bubbleEditText.showCursor();
        }
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    public void scrollToBottom() {
        this.scrollToBottom = true;
        this.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default measure runs first to fix the width. The height is then overwritten with the
        // last rowTofixHeight row heights plus both layers of vertical padding.
        super.onMeasure(widthMeasureSpec,
                heightMeasureSpec);
        if (this.bubbleEditText == null) {
            return;
        }
        int rowTofixHeight = this.maxRows;
        // -1, or any value above the row count, counts every row. Example: with maxRows 1 and row
        // heights {36, 36}, only the last 36 is summed, plus the paddings.
        if (this.maxRows == -1 || this.bubbleEditText.getRowHeights().length < this.maxRows) {
            rowTofixHeight = this.bubbleEditText.getRowHeights().length;
        }
        int heightTofix = 0;
        for (int index = 0; index < rowTofixHeight; index++) {
            heightTofix += this.bubbleEditText.getRowHeights()[this.bubbleEditText.getRowHeights().length - 1 - index];
        }
        // Padding is added for both the inner layout and this container, since the row heights
        // cover neither.
        heightTofix += this.bubbleEditText.getPaddingTop() + this.bubbleEditText.getPaddingBottom() + this.getPaddingTop() + this.getPaddingBottom();
        this.setMeasuredDimension(getDefaultSize(
                getSuggestedMinimumWidth(), widthMeasureSpec), heightTofix);
    }

    public BubbleEditText getBubbleEditText() {
        return bubbleEditText;
    }

}
