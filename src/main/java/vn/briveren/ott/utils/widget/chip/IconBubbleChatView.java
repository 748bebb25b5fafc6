/*
 * Shows a chat as a selectable chip. An inflated layout supplies a text label and an icon, and one
 * selected flag decides how both are drawn. Clicking the chip, or its icon while unselected, calls
 * toggle, which flips the flag, redraws through updateUI and then informs the listener. While
 * selected, clicking the icon reports a delete instead. setChat and setSelected only store values,
 * so updateUI must run afterwards for the label, avatar and colours to follow them.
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
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.utils.widget.WalaImageView;
import vn.jalvaro.core.move.cache.image.ImageLoader;

public class IconBubbleChatView extends LinearLayout implements View.OnClickListener {

    private TextView text;
    private WalaImageView icon;
    private Chat chat;
    private OnTouchBubbleViewListener onTouchBubbleViewListener;
    /**
     * Selection state read by updateUI; it starts false, so a new chip first draws in the normal
     * style.
     */
    private boolean isSelected = false;

    public IconBubbleChatView(Context context) {
        super(context);
        imageLoader = new ImageLoader(context);
        initLayout();
    }

    public IconBubbleChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageLoader = new ImageLoader(context);
        initLayout();
    }

    public IconBubbleChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    public LayoutInflater getInflater() {
        return (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflates the chip layout into this view itself, so findAllViewsById must run before updateUI
     * touches text and icon. Being focusable in touch mode is what lets requestFocus in
     * dispatchTouchEvent pull focus away from an edit field.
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
     * The listener is called after the redraw, so isSelected already returns the new state when it
     * runs.
     */
    public void toggle() {
        isSelected = !isSelected;
        updateUI();
        if (onTouchBubbleViewListener != null) {
            onTouchBubbleViewListener.onSelectChanged(this);
        }
    }

    public void unSelect() {
        isSelected = false;
        updateUI();
    }

    /**
     * Each call installs a new click listener on the icon, replacing the previous one, so the
     * icon's action always matches the current state: delete when selected, toggle when not.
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
                        onTouchBubbleViewListener.onDeleteSuccess(IconBubbleChatView.this);
                    }
                }
            });
            showDisplayName();
            // Both branches are chosen on the same flag, so calling updateUI twice in a row draws
            // the same result.
            requestLayout();
        } else {
            setBackgroundResource(R.drawable.bg_chip_normal);
            text.setTextColor(getContext().getResources().getColor(R.color.text_base_color));
            // Without a chat the default avatar is shown; with one, the chat's avatar URI is
            // passed straight to the image view.
            if (chat != null) {
                icon.setImageURI(chat.getAvatar());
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
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The cast requires an Activity context, or a ClassCastException is thrown on the
            // first finished touch. The focused view's token is used to hide the keyboard before
            // focus moves to this chip.
            View focused = ((Activity) getContext()).getWindow().getCurrentFocus();
            if (focused != null) {
                ((InputMethodManager) getContext().getSystemService(
                        Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        focused.getWindowToken(), 0);
            }
            requestFocus();
        }
        // The event is still passed on after the keyboard is hidden, so the tap that ends here
        // still reaches onClick and toggles the chip.
        return super.dispatchTouchEvent(event);
    }

    public CharSequence getText() {
        // A Contact stored as the tag takes precedence; otherwise whatever the label currently
        // shows is returned.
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
        void onSelectChanged(IconBubbleChatView bubbleView);

        void onDeleteSuccess(IconBubbleChatView bubbleView);
    }

    public void showDisplayName() {
        // With no chat set, the label keeps whatever text it already had.
        if (chat != null) {
            text.setText(chat.getName());
        }
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Stores the flag only; it neither redraws nor notifies the listener, so call updateUI
     * afterwards.
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public Chat getChat() {
        return chat;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
    }

    private ImageLoader imageLoader;
}
