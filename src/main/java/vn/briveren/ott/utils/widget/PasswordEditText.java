/*
 * An edit text whose right-hand eye drawable toggles password masking. Tapping the right drawable
 * flips the hide flag and rebuilds the input type. onTextChanged shows the eye only when there is
 * text and picks its image from the current flag.
 */
package vn.briveren.ott.utils.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import vn.briveren.ott.R;

public class PasswordEditText extends CompoundDrawableEditText {

    /**
     * True means characters are masked, and it also chooses between the two eye images.
     */
    private boolean hide = true;

    public PasswordEditText(Context context) {
        super(context);

        initialize();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize();
    }

    public void initialize() {
        updateDrawable();

        setOnDrawableListener(new OnDrawableListener() {
            @Override
            public void onLeftDrawableClicked() {
                // do nothing - we don't have a drawable here
            }

            @Override
            public void onRightDrawableClicked() {
                toggle();
            }
        });
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        if (text.length() > 0) {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, hide ? R.drawable.ic_eye : R.drawable.ic_eye_blocked, 0);
        }else {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void updateDrawable() {
        // The selection is saved before setInputType and restored after it, so toggling keeps the
        // cursor where it was.
        int start = getSelectionStart();
        int end = getSelectionEnd();
        // Plain text with no suggestions, plus the password variation only while hidden.
        int type = InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        type |= (hide ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0);
        setInputType(type);
        if (start <= end)
            setSelection(start, end);
    }

    private void toggle() {
        hide = !hide;

        updateDrawable();
    }
}
