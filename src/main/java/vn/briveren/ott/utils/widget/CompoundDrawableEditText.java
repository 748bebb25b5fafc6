/*
 * EditText that checks the finger-up of each touch to see whether it landed on the left or the
 * right compound drawable, using only the x position and the drawables' bound widths. A hit calls
 * the listener and consumes the event; everything else goes to EditText's normal handling.
 */
package vn.briveren.ott.utils.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText that reports taps on its left or right compound drawable to an OnDrawableListener.
 * A tap on a drawable is consumed; other touches behave as usual.
 */
public class CompoundDrawableEditText extends EditText {

    public interface OnDrawableListener {
        void onLeftDrawableClicked();

        void onRightDrawableClicked();
    }

    private OnDrawableListener onDrawableListener;

    public CompoundDrawableEditText(Context context) {
        super(context);
    }

    public CompoundDrawableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompoundDrawableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDrawableListener(OnDrawableListener onDrawableListener) {
        this.onDrawableListener = onDrawableListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is checked, so the down and move events still reach EditText as usual.
        if (event.getAction() == MotionEvent.ACTION_UP && onDrawableListener != null) {
            // The array order is left, top, right, bottom, hence indexes 0 and 2.
            Drawable[] drawables = getCompoundDrawables();
            Drawable left = drawables[0];
            Drawable right = drawables[2];
            float x = event.getX();
            // The right zone runs from the padding and drawable width back from the right edge to
            // the edge itself; for example, with width 600, padding 16 and a 48 px drawable, it is
            // x >= 536. It is tested first, so it wins if the zones overlap on a narrow view.
            if (right != null && x >= getWidth() - getPaddingRight() - right.getBounds().width()) {
                onDrawableListener.onRightDrawableClicked();
                return true;
            }
            // The left zone covers x from 0 up to the left padding plus the drawable's width.
            if (left != null && x <= getPaddingLeft() + left.getBounds().width()) {
                onDrawableListener.onLeftDrawableClicked();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
