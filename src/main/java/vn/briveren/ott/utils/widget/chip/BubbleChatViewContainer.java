/*
 * Scrolling container whose only child is a bubble chat field, created in initLayout. It sizes its
 * own height from the last rows of that field's flow layout. scrollToBottom sets a flag and
 * requests layout. The next onLayout clears the flag, scrolls fully down and moves the cursor to
 * the end of the field, so the scroll runs once the new content size is laid out.
 */
package vn.briveren.ott.utils.widget.chip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

@SuppressWarnings("JavaDoc")
public class BubbleChatViewContainer extends ScrollView {

    private BubbleChatEditText bubbleChatEditText;

    private boolean scrollToBottom = false;

    private int maxRows;

    public BubbleChatViewContainer(final Context context) {
        super(context);

        this.initLayout();
    }

    public BubbleChatViewContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.initLayout();
    }

    public BubbleChatViewContainer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        this.initLayout();
    }

    public void initLayout() {
        this.bubbleChatEditText = new BubbleChatEditText(this.getContext());
        this.addView(this.bubbleChatEditText);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (this.scrollToBottom) {
            this.scrollToBottom = false;
            this.fullScroll(ScrollView.FOCUS_DOWN);
            this.bubbleChatEditText.showCursor();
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
        // The default measure runs first so the width is settled. The height is then replaced by
        // the sum of the last rowTofixHeight row heights plus the inner and outer top and bottom
        // padding.
        super.onMeasure(widthMeasureSpec,
                heightMeasureSpec);
        if (this.bubbleChatEditText == null) {
            return;
        }
        int rowTofixHeight = this.maxRows;
        // A maxRows of -1, or one larger than the row count, means every row is counted. Example:
        // with maxRows 2 and row heights {40, 40, 44}, the height is 40 + 44 plus the paddings.
        if (this.maxRows == -1 || this.bubbleChatEditText.getRowHeights().length < this.maxRows) {
            rowTofixHeight = this.bubbleChatEditText.getRowHeights().length;
        }
        int heightTofix = 0;
        for (int index = 0; index < rowTofixHeight; index++) {
            heightTofix += this.bubbleChatEditText.getRowHeights()[this.bubbleChatEditText.getRowHeights().length - 1 - index];
        }
        // The inner layout's padding and this container's padding are both added, because the row
        // heights include neither.
        heightTofix += this.bubbleChatEditText.getPaddingTop() + this.bubbleChatEditText.getPaddingBottom() + this.getPaddingTop() + this.getPaddingBottom();
        this.setMeasuredDimension(getDefaultSize(
                getSuggestedMinimumWidth(), widthMeasureSpec), heightTofix);
    }

    public BubbleChatEditText getBubbleChatEditText() {
        return bubbleChatEditText;
    }

}
