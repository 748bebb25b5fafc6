/*
 * Reports backspace presses to a listener while EditText still performs the editing.
 * onCreateInputConnection wraps the connection that the soft keyboard uses. The wrapper notices
 * DEL key-down events, and it turns a single-character backward deletion into a DEL down/up pair,
 * so keyboards deleting either way reach the listener.
 */
package vn.briveren.ott.utils.widget.chip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class ZanyEditText extends EditText {

    private OnBackSpaceListener mOnBackSpaceListener;

    public ZanyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ZanyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZanyEditText(Context context) {
        super(context);
    }

    @Override
    public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
        // The connection built by EditText is wrapped, so every call not overridden below goes
        // through to it.
        return new ZanyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    private class ZanyInputConnection extends InputConnectionWrapper {

        public ZanyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only the key-down half triggers the listener, so one DEL press notifies once. The
            // event is then passed on, and the normal deletion still happens.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                if (getOnBackSpaceListener() != null)
                    getOnBackSpaceListener().OnBackSpace();
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Example: deleteSurroundingText(1, 0) sends DEL down, which notifies the listener,
            // then DEL up. Because of the &&, the up event is skipped if the down event returns
            // false.
            if (beforeLength == 1 && afterLength == 0) {
                // backspace
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
                        KeyEvent.KEYCODE_DEL));
            }

            // Longer or forward deletions, such as (2, 0) or (0, 1), bypass the listener.
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

    }

    public OnBackSpaceListener getOnBackSpaceListener() {
        return mOnBackSpaceListener;
    }

    public void setOnBackSpaceListener(OnBackSpaceListener onBackSpaceListener) {
        this.mOnBackSpaceListener = onBackSpaceListener;
    }

    public interface OnBackSpaceListener {
        void OnBackSpace();
    }
}
