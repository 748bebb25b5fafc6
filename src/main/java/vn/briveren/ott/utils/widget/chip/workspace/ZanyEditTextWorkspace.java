/*
 * Declares only constructors, each passing its arguments straight to ZanyEditText, so this field
 * behaves as ZanyEditText does while layouts can name it separately.
 */
package vn.briveren.ott.utils.widget.chip.workspace;

import android.content.Context;
import android.util.AttributeSet;

import vn.briveren.ott.utils.widget.chip.ZanyEditText;

/**
 * The workspace chip field: a ZanyEditText, so its OnBackSpaceListener is inherited.
 */
public class ZanyEditTextWorkspace extends ZanyEditText {

    public ZanyEditTextWorkspace(Context context) {
        super(context);
    }

    public ZanyEditTextWorkspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZanyEditTextWorkspace(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
