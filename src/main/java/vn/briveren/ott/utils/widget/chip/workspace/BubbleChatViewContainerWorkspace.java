/*
 * A scroll container holds one BubbleChatEditText and sets its own height to a limited number of
 * that child's rows, so extra rows scroll. scrollToBottom only sets a flag and requests layout.
 * The next onLayout then scrolls to the bottom and puts the cursor back, once the new size is
 * known.
 */
package vn.briveren.ott.utils.widget.chip.workspace;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import vn.briveren.ott.utils.widget.chip.BubbleChatEditText;

public class BubbleChatViewContainerWorkspace extends ScrollView {
    private BubbleChatEditText bubbleChatEditText;
    /**
     * Used once in onLayout and reset there, so each scrollToBottom call causes exactly one
     * scroll.
     */
    private boolean scrollToBottom = false;
    /**
     * −1 means no limit; the default of 0 makes onMeasure count zero rows until setMaxRows is
     * called, leaving only padding as height.
     */
    private int maxRows;

    public BubbleChatViewContainerWorkspace(Context context) {
        super(context);
        initLayout();
    }

    public BubbleChatViewContainerWorkspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public BubbleChatViewContainerWorkspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }


    public void initLayout() {
        bubbleChatEditText = new BubbleChatEditText(getContext());
        addView(bubbleChatEditText);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollToBottom) {
            scrollToBottom = false;
            // Runs after super.onLayout, so the scroll uses the child's newly laid-out height.
            fullScroll(View.FOCUS_DOWN);
            bubbleChatEditText.showCursor();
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
        // Keeps ScrollView's own measurement when the child has not been created yet.
        if (bubbleChatEditText == null) {
            return;
        }
        int resultRows = 0;

        // Takes every row when unlimited or when there are fewer rows than maxRows, otherwise caps
        // at maxRows.
        if (maxRows == -1 || bubbleChatEditText.getRowHeights().length < maxRows) {
            resultRows = bubbleChatEditText.getRowHeights().length;
        } else {
            resultRows = maxRows;
        }

        int measureHeight = 0;

        for (int i = 0; i < resultRows; i++) {
            // Sums rows from the last one backwards, e.g. row heights 30, 40, 50 with maxRows 2
            // give 50 + 40 = 90 before padding.
            measureHeight += bubbleChatEditText.getRowHeights()[bubbleChatEditText.getRowHeights().length - 1 - i];
        }
        measureHeight += bubbleChatEditText.getPaddingTop() + bubbleChatEditText.getPaddingBottom() + getPaddingTop() + getPaddingBottom();
        // Width keeps the default measurement; only the height is replaced.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), measureHeight);
    }

    public BubbleChatEditText getBubbleChatEditText() {
        return bubbleChatEditText;
    }
}
