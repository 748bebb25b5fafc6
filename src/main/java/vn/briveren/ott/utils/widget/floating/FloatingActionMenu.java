/*
 * The constructor adds the menu button as the only child. Every other button lives in its own row,
 * a horizontal LinearLayout holding the optional label and the button; each row is inserted above
 * the menu button and tracked in rows. opened is the shared state: toggle flips it and shows or
 * hides every row, and addMenuButton uses it for a new row's visibility. Buttons inflated from XML
 * are moved into rows in onFinishInflate.
 */
package vn.briveren.ott.utils.widget.floating;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu button with menu buttons stacked above it, each with its label on the left. toggle()
 * opens or closes the stack; by default the menu button toggles it. FloatingActionButtons put in
 * the layout become menu buttons.
 */
public class FloatingActionMenu extends LinearLayout {

    /**
     * Stays the last child, so it sits at the bottom of the vertical stack; it is never in rows.
     */
    private final FloatingActionButton menuButton;
    private final List<View> rows = new ArrayList<>();
    private boolean opened = false;
    private boolean closedOnTouchOutside = false;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        menuButton = new FloatingActionButton(context);
        menuButton.setImageResource(android.R.drawable.ic_input_add);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(true);
            }
        });
        addView(menuButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Collected first and moved afterwards, since removing children while indexing through
        // them would skip some.
        List<FloatingActionButton> fromLayout = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The menu button is excluded, so it keeps its own place and click listener.
            if (child != menuButton && child instanceof FloatingActionButton) {
                fromLayout.add((FloatingActionButton) child);
            }
        }
        for (FloatingActionButton button : fromLayout) {
            removeView(button);
            addMenuButton(button);
        }
    }

    public void setClosedOnTouchOutside(boolean close) {
        this.closedOnTouchOutside = close;
    }

    public void setMenuButtonColorNormalResId(int colorResId) {
        menuButton.setColorNormalResId(colorResId);
    }

    public void setMenuButtonColorPressedResId(int colorResId) {
        menuButton.setColorPressedResId(colorResId);
    }

    /**
     * Replaces the toggle listener set in the constructor, so the menu then opens only through a
     * direct toggle call.
     */
    public void setOnMenuButtonClickListener(OnClickListener listener) {
        menuButton.setOnClickListener(listener);
    }

    /**
     * Adds a button at the top of the stack, with a label when it has label text.
     */
    public void addMenuButton(FloatingActionButton button) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        // 8 dp, used as the label padding, the gap beside the label and the spacing between rows;
        // at density 1.5 it is 12 px, with 6 px vertical label padding.
        int margin = dp(8);
        // The label text and colours are read only here; changing them on the button later does
        // not change the label.
        if (button.getLabelText() != null) {
            TextView label = new TextView(getContext());
            label.setText(button.getLabelText());
            label.setTextColor(button.labelTextColor);
            label.setPadding(margin, margin / 2, margin, margin / 2);
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_pressed}, rounded(button.labelColorPressed));
            background.addState(new int[]{}, rounded(button.labelColorNormal));
            label.setBackground(background);
            final View target = button;
            // Tapping the label counts as tapping its button.
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    target.performClick();
                }
            });
            LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            labelParams.rightMargin = margin;
            row.addView(label, labelParams);
        }
        row.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // A row added while the menu is open shows at once; otherwise it stays hidden until the
        // next toggle opens the menu.
        row.setVisibility(opened ? VISIBLE : GONE);
        LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rowParams.bottomMargin = margin;
        // The newest button sits at the top, just under the older ones' labels.
        addView(row, 0, rowParams);
        rows.add(row);
    }

    public void removeAllMenuButtons() {
        // Only rows tracked in the list are removed, so the menu button stays.
        for (View row : rows) {
            removeView(row);
        }
        rows.clear();
    }

    public boolean isOpened() {
        return opened;
    }

    public void toggle(boolean animate) {
        opened = !opened;
        // The menu button turns to 45 degrees when open and back to 0 when closed; with animate
        // false the duration is 0.
        menuButton.animate().rotation(opened ? 45f : 0f).setDuration(animate ? 200 : 0);
        for (View row : rows) {
            row.setVisibility(opened ? VISIBLE : GONE);
            // Only opening fades rows in; closing hides them at once.
            if (animate && opened) {
                row.setAlpha(0f);
                row.animate().alpha(1f).setDuration(200);
            }
        }
    }

    /**
     * While open, a touch on the menu's empty area closes it when closedOnTouchOutside is set.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (opened && closedOnTouchOutside) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                toggle(true);
            }
            // The whole gesture is consumed so that the later ACTION_UP reaches this view; the
            // menu closes when the finger lifts, not on touch down.
            return true;
        }
        return super.onTouchEvent(event);
    }

    private GradientDrawable rounded(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dp(3));
        drawable.setColor(color);
        return drawable;
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates: dp(3) at density 1.5 is 4.5, which gives 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
