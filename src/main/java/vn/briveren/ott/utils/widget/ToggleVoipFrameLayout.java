/*
 * A frame layout that shows one of two background drawables according to a pressed flag set by the
 * caller, starting in the unpressed look.
 */
package vn.briveren.ott.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import vn.briveren.ott.R;

public class ToggleVoipFrameLayout extends FrameLayout {
    private boolean pressed = false;

    public ToggleVoipFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public ToggleVoipFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleVoipFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        updateUI();
    }

    private void updateUI() {
        setBackgroundResource(pressed ? R.drawable.bg_button_voip_action_checked : R.drawable.bg_button_voip_action_normal);
    }

    /**
     * The background is swapped on every call, even if the value is unchanged.
     */
    public void setPressedState(boolean pressed) {
        this.pressed = pressed;
        updateUI();
    }

}
