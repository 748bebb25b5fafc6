/*
 * Shows a contact as a selectable chip that toggles between a normal and a selected look. A single
 * selected flag drives updateUI, which sets the background, text colour and icon, and rebinds the
 * icon's click action. Tapping the chip toggles the flag and notifies the listener through
 * onSelectChanged. Tapping the icon while selected asks the listener to delete the chip. Contact
 * and selection setters only store values, and updateUI must be called for the view to reflect
 * them.
 */
package vn.briveren.ott.utils.widget.chip;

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
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.jalvaro.core.move.cache.image.ImageLoader;

public class IconBubbleView extends LinearLayout implements View.OnClickListener {

    private TextView text;
    private WalaImageView icon;
    private Contact contact;
    private OnTouchBubbleViewListener onTouchBubbleViewListener;
    /**
     * Read by updateUI to pick between the two looks; false until toggle or setSelected changes
     * it.
     */
    private boolean isSelected = false;

    public IconBubbleView(Context context) {
        super(context);
        imageLoader = new ImageLoader(context);
        initLayout();
    }

    public IconBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageLoader = new ImageLoader(context);
        initLayout();
    }

    public IconBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    public LayoutInflater getInflater() {
        return (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The layout is attached to this view, so the child lookups in findAllViewsById only succeed
     * after inflation. updateUI then needs both children to exist.
     */
    public void initLayout() {
        getInflater().inflate(R.layout.chip_bubble_view, this, true);
        findAllViewsById();
        setOnClickListener(this);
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
     * Example: an unselected chip tapped once becomes selected, shows the delete icon, and then
     * onSelectChanged runs with this view.
     */
    public void toggle() {
        isSelected = !isSelected;
        updateUI();
        if (onTouchBubbleViewListener != null) {
            onTouchBubbleViewListener.onSelectChanged(this);
        }
    }

    /**
     * Unlike toggle, this redraws without calling the listener, so a caller can clear one chip's
     * selection without getting a callback.
     */
    public void unSelect() {
        isSelected = false;
        updateUI();
    }

    /**
     * The icon's click listener is replaced on every call, so a tap on it deletes when selected
     * and toggles when not.
     */
    public void updateUI() {
        if (isSelected) {
            setBackgroundResource(R.drawable.bg_chip_selected);
            text.setTextColor(Color.WHITE);
            icon.setImageResource(R.drawable.ic_chip_delete);
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTouchBubbleViewListener != null) {
                        onTouchBubbleViewListener.onDeleteSuccess(IconBubbleView.this);
                    }
                }
            });
            showDisplayName();
            requestLayout();
        } else {
            setBackgroundResource(R.drawable.bg_chip_normal);
            text.setTextColor(getContext().getResources().getColor(R.color.text_base_color));
            // A missing contact falls back to the default avatar; otherwise the contact's avatar
            // URI goes directly to the image view.
            if (contact != null) {
                icon.setImageURI(contact.getAvatar());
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

    /**
     * On each ACTION_UP, the keyboard of the currently focused view is hidden and focus moves
     * here. The window token of this view is used.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_UP triggers this, so a press that is still in progress does not close the
        // keyboard or move focus.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ((InputMethodManager) getContext().getSystemService(
                    Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getWindowToken(), 0);
            // This works because initLayout made the view focusable in touch mode.
            requestFocus();
        }
        return super.dispatchTouchEvent(event);
    }

    public CharSequence getText() {
        // A Contact set as the tag wins over the label, even when it differs from the contact
        // field.
        if (getTag() instanceof Contact) {
            return ((Contact) getTag()).getName();
        }
        return text.getText();
    }

    public void setOnTouchBubbleViewListener(
            OnTouchBubbleViewListener onTouchBubbleViewListener) {
        this.onTouchBubbleViewListener = onTouchBubbleViewListener;
    }

    public interface OnTouchBubbleViewListener {
        void onSelectChanged(IconBubbleView bubbleView);

        void onDeleteSuccess(IconBubbleView bubbleView);
    }

    public void showDisplayName() {
        // With no contact, the label's earlier text stays as it was.
        if (contact != null) {
            text.setText(contact.getName());
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Only the flag changes; call updateUI to redraw, and no listener callback is made.
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    private ImageLoader imageLoader;
}
