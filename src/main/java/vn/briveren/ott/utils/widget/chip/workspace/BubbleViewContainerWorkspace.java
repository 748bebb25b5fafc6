/*
 * A ScrollView wraps one BubbleEditTextWorkspace and caps its height at a number of that layout's
 * rows, so any extra rows scroll. scrollToBottom marks a pending scroll and requests layout. The
 * following onLayout scrolls down and shows the cursor.
 */
package vn.briveren.ott.utils.widget.chip.workspace;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class BubbleViewContainerWorkspace extends ScrollView {
    private BubbleEditTextWorkspace bubbleEditText;
    /**
     * Set by scrollToBottom and reset by the first onLayout that sees it.
     */
    private boolean scrollToBottom = false;
    /**
     * −1 means unlimited; left at its default of 0, no rows are counted and the height is only
     * padding.
     */
    private int maxRows;

    public BubbleViewContainerWorkspace(Context context) {
        super(context);
        initLayout();
    }

    public BubbleViewContainerWorkspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public BubbleViewContainerWorkspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }


    public void initLayout() {
        bubbleEditText = new BubbleEditTextWorkspace(getContext());
        addView(bubbleEditText);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollToBottom) {
            scrollToBottom = false;
            // Done after super.onLayout so the scroll range reflects the new child size.
            fullScroll(View.FOCUS_DOWN);
            bubbleEditText.showCursor();
        }
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    public void scrollToBottom() {
        scrollToBottom = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps ScrollView's own measurement if the child does not exist yet.
        if (bubbleEditText == null) {
            return;
        }
        int resultRows = 0;

        // Uses every row if unlimited or if there are fewer rows than the cap, otherwise exactly
        // maxRows.
        if (maxRows == -1 || bubbleEditText.getRowHeights().length < maxRows) {
            resultRows = bubbleEditText.getRowHeights().length;
        } else {
            resultRows = maxRows;
        }

        int measureHeight = 0;

        for (int i = 0; i < resultRows; i++) {
            // Adds rows starting from the last, e.g. heights 20, 36, 36 with maxRows 1 give 36
            // plus padding.
            measureHeight += bubbleEditText.getRowHeights()[bubbleEditText.getRowHeights().length - 1 - i];
        }
        measureHeight += bubbleEditText.getPaddingTop() + bubbleEditText.getPaddingBottom() + getPaddingTop() + getPaddingBottom();
        // Only the height is overridden; width comes from the spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), measureHeight);
    }

    public BubbleEditTextWorkspace getBubbleEditText() {
        return bubbleEditText;
    }
}
