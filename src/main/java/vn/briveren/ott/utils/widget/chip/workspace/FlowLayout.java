package vn.briveren.ott.utils.widget.chip.workspace;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The workspace chips wrap the same way as the plain ones.
 */
public class FlowLayout extends vn.briveren.ott.utils.widget.chip.FlowLayout {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
