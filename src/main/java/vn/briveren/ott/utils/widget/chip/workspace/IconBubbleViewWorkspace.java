/*
 * Shows a Profile member as a selectable chip with its name and avatar, built from the shared
 * chip_bubble_view layout. A tap anywhere on the chip runs toggle, which flips the selected flag,
 * redraws through updateUI and then notifies the listener. In the selected state the icon turns
 * into a delete control that reports onDeleteSuccess; in the normal state a tap on the icon just
 * toggles. The member, the flag and the listener are read by updateUI, so setMember and
 * setSelected become visible only when updateUI runs again. Touch releases also dismiss the soft
 * keyboard and give the chip focus.
 */
package vn.briveren.ott.utils.widget.chip.workspace;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.briveren.ott.R;
import vn.briveren.ott.model.Profile;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.jalvaro.core.move.cache.image.ImageLoader;

public class IconBubbleViewWorkspace extends LinearLayout implements View.OnClickListener {

    /**
     * Each callback passes the chip that fired it, so one listener can serve many chips.
     */
    public interface OnTouchBubbleViewListener {
        void onSelectChanged(IconBubbleViewWorkspace bubbleView);

        void onDeleteSuccess(IconBubbleViewWorkspace bubbleView);
    }

    private TextView text;
    private WalaImageView icon;
    private boolean isSelected = false;

    private OnTouchBubbleViewListener onTouchBubbleViewListener;
    private ImageLoader imageLoader;

    private Profile member;

    public IconBubbleViewWorkspace(Context context) {
        super(context);
        imageLoader = new ImageLoader(context);
        initLayout();
    }

    public IconBubbleViewWorkspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageLoader = new ImageLoader(context);
        initLayout();
    }

    public IconBubbleViewWorkspace(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    public LayoutInflater getInflater() {
        return (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The layout is attached into this view before the child lookups, which depend on it. The
     * first updateUI happens with no member, so the chip shows the default avatar and the layout's
     * original text.
     */
    public void initLayout() {
        getInflater().inflate(R.layout.chip_bubble_view, this, true);
        findAllViewsById();
        setOnClickListener(this);
        // This lets requestFocus in dispatchTouchEvent succeed while the device is in touch mode.
        setFocusableInTouchMode(true);
        updateUI();
    }

    public void findAllViewsById() {
        text = (TextView) findViewById(R.id.chip_bubble_view_text);
        icon = (WalaImageView) findViewById(R.id.chip_bubble_view_icon);
    }

    @Override
    public void onClick(View v) {
        toggle();
    }

    /**
     * The redraw comes before the callback, so the listener sees the updated isSelected value.
     */
    public void toggle() {
        isSelected = !isSelected;
        updateUI();
        if (onTouchBubbleViewListener != null)
            onTouchBubbleViewListener.onSelectChanged(this);
    }

    /**
     * This resets the chip silently: no onSelectChanged callback is made.
     */
    public void unSelect() {
        isSelected = false;
        updateUI();

    }

    /**
     * The icon's click listener is replaced on every call. While selected, tapping the icon
     * requests deletion; while unselected, tapping it toggles the chip.
     */
    public void updateUI() {
        if (isSelected) {
            setBackgroundResource(R.drawable.bg_chip_selected);
            text.setTextColor(Color.WHITE);
            icon.setImageResource(R.drawable.ic_chip_delete);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTouchBubbleViewListener != null)
                        onTouchBubbleViewListener.onDeleteSuccess(IconBubbleViewWorkspace.this);
                }
            });
            showDisplayName();
            requestLayout();
        } else {
            setBackgroundResource(R.drawable.bg_chip_normal);
            text.setTextColor(getContext().getResources().getColor(R.color.text_base_color));
            // If there is no member, the default avatar is shown; otherwise the member's avatar
            // goes straight to setImageURI.
            if (member != null) {
                icon.setImageURI(member.getAvatar());
            } else {
                icon.setImageResource(R.drawable.ic_avatar_default);
            }
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                }
            });
            showDisplayName();

            loadAvatar();
        }
    }

    public void loadAvatar() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The context must be an Activity or the cast throws. On every release the keyboard is
        // hidden for the focused view, if there is one, and the chip requests focus before normal
        // dispatch continues.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            View currentFocus = ((Activity)getContext()).getWindow().getCurrentFocus();
            if (currentFocus != null) {
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(currentFocus.getWindowToken(),
                                0);
            }
            requestFocus();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * A Profile stored as the tag overrides the label, so its name is returned instead of the
     * shown text.
     */
    public CharSequence getText() {
        Object tag = getTag();
        if (tag != null && tag instanceof Profile) {
            return ((Profile) tag).getName();
        }
        return this.text.getText();
    }

    public void setOnTouchBubbleViewListener(OnTouchBubbleViewListener onTouchBubbleViewListener) {
        this.onTouchBubbleViewListener = onTouchBubbleViewListener;
    }

    public void showDisplayName() {
        if (member != null) {
            text.setText(member.getName());
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Only the flag changes; the background and icon stay as they are until updateUI.
     */
    public void setSelected(boolean mSelected) {
        isSelected = mSelected;
    }

    public Profile getMember() {
        return member;
    }

    /**
     * Storing the member does not redraw; its name and avatar appear at the next updateUI.
     */
    public void setMember(Profile member) {
        this.member = member;
    }
}
