/*
 * Draws a solid strip in the app colour along the bottom edge of a frame layout while a caller-set
 * pressed flag is on. The strip height comes from the first styleable attribute, read once at
 * construction. setPressedState flips the flag and schedules a redraw, and onDraw paints the strip
 * over the frame's own drawing only when the flag is set.
 */
package vn.briveren.ott.utils.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import vn.briveren.ott.R;

public class FrameWithBottomBorder extends FrameLayout {
    private Paint paint;
    private Rect rect;
    private boolean pressed = false;
    private int bottomBorder = 4;

    public FrameWithBottomBorder(@NonNull Context context) {
        this(context, null);
    }

    public FrameWithBottomBorder(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameWithBottomBorder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        try {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FrameLayoutWithBorderBottom, defStyleAttr, 0);
            // Index 0 is the first attribute of the styleable, and a missing value yields 0, so
            // the default of 4 above survives only if reading the attributes throws.
            bottomBorder = a.getDimensionPixelSize(0, 0);
            a.recycle();
        } catch (Exception ignore) {

        }

        initConfig();
    }

    private void initConfig() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.app_color));
        // A frame layout skips onDraw unless told otherwise, which would never paint the strip.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pressed) {
            rect = new Rect(0, getHeight() - bottomBorder, getWidth(), getHeight());
            canvas.drawRect(rect, paint);
        }
    }

    public void setPressedState(boolean pressed) {
        this.pressed = pressed;
        postInvalidate();
    }
}
