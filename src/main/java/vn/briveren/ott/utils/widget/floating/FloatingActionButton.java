/*
 * Draws itself as a coloured oval through a StateListDrawable rebuilt whenever a colour changes,
 * and measures to a fixed square whatever the parent offers. The label fields are only stored
 * here. FloatingActionMenu.addMenuButton reads labelText and the label colours once when it builds
 * the label, so they must be set before the button is added.
 */
package vn.briveren.ott.utils.widget.floating;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * Round action button (56 dp, or 40 dp for size 1) with a normal and a pressed colour. Inside a
 * FloatingActionMenu it also carries the text and colours of the label shown beside it.
 */
public class FloatingActionButton extends ImageButton {

    public static final int SIZE_NORMAL = 0;
    public static final int SIZE_MINI = 1;

    private int buttonSize = SIZE_NORMAL;
    private int colorNormal = 0xFFDA4336;
    private int colorPressed = 0xFFE75043;
    private String labelText;
    /**
     * Package-private so FloatingActionMenu can read them while building the label.
     */
    int labelColorNormal = 0xFF444444;
    int labelColorPressed = 0xFF444444;
    int labelTextColor = 0xFFFFFFFF;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER);
        updateBackground();
    }

    /**
     * onMeasure reads the size, hence the new layout pass; any value other than SIZE_MINI measures
     * as normal size.
     */
    public void setButtonSize(int size) {
        this.buttonSize = size;
        requestLayout();
    }

    public void setColorNormalResId(int colorResId) {
        // Takes a colour resource id, not a colour value, and rebuilds the background with it.
        colorNormal = getResources().getColor(colorResId);
        updateBackground();
    }

    public void setColorPressedResId(int colorResId) {
        colorPressed = getResources().getColor(colorResId);
        updateBackground();
    }

    public void setLabelText(String text) {
        this.labelText = text;
    }

    public String getLabelText() {
        return labelText;
    }

    /**
     * Colour values of the label background; the ripple colour is not drawn.
     */
    public void setLabelColors(int colorNormal, int colorPressed, int colorRipple) {
        this.labelColorNormal = colorNormal;
        this.labelColorPressed = colorPressed;
    }

    public void setLabelTextColor(int color) {
        this.labelTextColor = color;
    }

    private void updateBackground() {
        StateListDrawable background = new StateListDrawable();
        // The pressed state goes first because a StateListDrawable uses the first matching entry,
        // and the empty set matches every state.
        background.addState(new int[]{android.R.attr.state_pressed}, oval(colorPressed));
        background.addState(new int[]{}, oval(colorNormal));
        setBackground(background);
    }

    private static GradientDrawable oval(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                buttonSize == SIZE_MINI ? 40 : 56, getResources().getDisplayMetrics());
        // The measure specs are ignored: at density 2 a normal button is always 112 px square.
        setMeasuredDimension(size, size);
    }
}
