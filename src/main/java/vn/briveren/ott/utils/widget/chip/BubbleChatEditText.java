/*
 * Lays out a wrapping set of chat bubbles followed by one text field, where the field is kept as
 * the last child and each bubble carries its Chat as its view tag. Bubbles are inserted before the
 * field with a scale-in animation and taken out after a scale-out animation, and the child removal
 * itself is posted to run later. Backspace in an empty field first selects the bubble just before
 * the field and, on a later press while it is selected, removes it and notifies deleteListener.
 * Two flags stop a new show or hide from starting while one is marked as running. The two
 * Animation objects are shared by all bubbles, so each listener set on them replaces the one set
 * before.
 */
package vn.briveren.ott.utils.widget.chip;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.model.Chat;

public class BubbleChatEditText extends FlowLayout implements View.OnClickListener {

    private ZanyEditText editText;

    private LayoutInflater inflater;

    private InputMethodManager inputMethod;

    /**
     * Loaded in initLayout and shared by every bubble; an Animation holds one listener, so each
     * setAnimationListener call replaces the listener set for an earlier bubble.
     */
    private Animation animationShow;
    private Animation animationHide;

    /**
     * True while a hide is pending; removeBubbleView and removeBubbleViewIfNeeded will not start
     * another hide while it is set, and the posted removal clears it.
     */
    private boolean isHideAnimationRunning = false;
    /**
     * Set and cleared within addBubbleView around the insertion; addBubbleView returns null if it
     * finds it true.
     */
    private boolean isShowAnimationRunning = false;
    private BubbleChatEditText.OnDeleteListener deleteListener;

    public BubbleChatEditText(final Context context) {
        super(context);

        initLayout(context);
    }

    public BubbleChatEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initLayout(context);
    }

    public BubbleChatEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        initLayout(context);
    }

    /**
     * Runs from every constructor and again from removeAllBubbleView, and each run builds a new
     * edit field, adds it and reloads both animations.
     */
    public void initLayout(final Context context) {
        // Spacing is 2 dp converted to pixels and truncated: at density 2.625 that is 5.25, cast
        // to 5 px.
        int spacing = (int) (2 * context.getResources().getDisplayMetrics().density);
        this.setHorizontalSpacing(spacing);
        this.setVerticalSpacing(spacing);
        this.inflater = LayoutInflater.from(context);
        this.inputMethod = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        animationShow = AnimationUtils.loadAnimation(getContext(), R.anim.scale_show);
        animationHide = AnimationUtils.loadAnimation(getContext(), R.anim.scale_hide);

        // Inflated with attachToRoot false so that the addView call below places it explicitly, as
        // the last child.
        this.editText = (ZanyEditText) this.inflater.inflate(R.layout.chip_bubble_edittext, this, false);
        this.editText.setCursorVisible(true);
        this.editText.setMaxLines(1);
        this.editText.setEllipsize(TextUtils.TruncateAt.END);
        this.editText.setOnBackSpaceListener(new ZanyEditText.OnBackSpaceListener() {
            @Override
            public void OnBackSpace() {
                // Acts only on an empty field with at least one bubble. Index childCount - 2 is
                // the bubble just before the field: with two bubbles plus the field, childCount is
                // 3 and index 1 is the second bubble.
                if (BubbleChatEditText.this.editText.getText().length() == 0 && BubbleChatEditText.this.getChildCount() > 1) {
                    final int index = BubbleChatEditText.this.getChildCount() - 2;
                    View v = BubbleChatEditText.this.getChildAt(index);
                    if (v instanceof IconBubbleChatView) {
                        removeBubbleViewIfNeeded(index, (IconBubbleChatView) v);
                    }
                }
            }
        });
        this.addView(this.editText);

        // With no bubbles yet, this puts the chat search hint in the field.
        showHintIfEmptyBubble();
        this.setOnClickListener(this);
    }

    /**
     * A tap anywhere on the layout focuses the field, puts the cursor after its last character,
     * forces the soft keyboard up and unselects every bubble, because null matches none of them.
     */
    @Override
    public void onClick(final View v) {
        editText.requestFocus();
        editText.setSelection(editText.getText().toString().length());
        inputMethod.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        unSelectSomeBubbleView(null);
    }

    public int getBubblesCount() {
        // For one always present EditText instance
        return this.getChildCount() - 1;
    }

    /**
     * Collects the tag of every child before the last, in on-screen order. This relies on the
     * field being the last child and on each bubble's tag being the Chat set in addBubbleView.
     */
    public ArrayList<Chat> getAllBubbleValue() {
        ArrayList<Chat> allBubbleValue = new ArrayList<>();
        for (int index = 0; index < this.getChildCount() - 1; index++) {
            if (this.getChildAt(index) != this.editText) {
                allBubbleValue.add((Chat) this.getChildAt(index).getTag());
            }
        }
        return allBubbleValue;
    }

    /**
     * Returns null and adds nothing when the show flag is set; otherwise it returns the new bubble
     * after inserting it.
     */
    public IconBubbleChatView addBubbleView(Chat chat) {
        if (isShowAnimationRunning)
            return null;
        IconBubbleChatView iconBubbleChatView = new IconBubbleChatView(getContext());
        iconBubbleChatView.setChat(chat);
        iconBubbleChatView.updateUI();
        // getAllBubbleValue returns this tag, and removeBubbleView matches it by id.
        iconBubbleChatView.setTag(chat);
        // Inserting at getChildCount() - 1 places the bubble just before the field, so the field
        // stays the last child.
        this.addView(iconBubbleChatView, getChildCount() - 1);
        isShowAnimationRunning = true;
        iconBubbleChatView.startAnimation(animationShow);
        // Set on the shared instance after startAnimation; when the scale-in ends, it clears the
        // animation from this bubble.
        animationShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iconBubbleChatView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iconBubbleChatView.setOnTouchBubbleViewListener(new IconBubbleChatView.OnTouchBubbleViewListener() {
            @Override
            public void onSelectChanged(IconBubbleChatView v) {
                AppLog.tagApp().e("BUBLEVIEW onselect");
                unSelectSomeBubbleView(v);
            }

            // Deletion requested by the bubble itself. The listener is called right after the hide
            // starts, before the view leaves the layout, and only when removeBubbleView returned
            // true.
            @Override
            public void onDeleteSuccess(IconBubbleChatView v) {
                if (removeBubbleView((Chat) v.getTag())) {
                    AppLog.tagApp().e("BUBLEVIEW onDelete");
                    deleteListener.onDeleteSuccess(v, (Chat) v.getTag());
                }
            }
        });
        // The hint is cleared once a bubble exists, and the typed text is emptied so the field is
        // blank for the next entry.
        showHintIfEmptyBubble();
        editText.setText("");
        isShowAnimationRunning = false;
        return iconBubbleChatView;
    }

    public void showCursor() {
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
    }

    /**
     * Returns false only when a hide is already pending. Otherwise it returns true, even when no
     * bubble has a Chat with the same id. Only the first match is scaled out, and its index is
     * kept for the later removal.
     */
    public boolean removeBubbleView(final Chat chat) {
        if (this.isHideAnimationRunning)
            return false;
        for (int index = 0; index < this.getChildCount() - 1; index++) {        // getChildCount() - 1 -> to not catch always present editText instance
            if (this.getChildAt(index) != this.editText) {
                final Chat bubbleChatV = (Chat) this.getChildAt(index).getTag();
                if (bubbleChatV.getId().equals(chat.getId())) {
                    final int pos = index;
                    final View viewToHide = this.getChildAt(index);
                    isHideAnimationRunning = true;
                    viewToHide.startAnimation(animationHide);
                    animationHide.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            isHideAnimationRunning = true;
                        }

                        @Override
                        public void onAnimationEnd(final Animation animation) {
                            // Posting moves the child-list change to a later message-loop pass,
                            // outside the animation callback. pos is the index captured when the
                            // hide began, and the check keeps the field itself from being removed.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (BubbleChatEditText.this.getChildAt(pos) != BubbleChatEditText.this.editText) {
                                        isHideAnimationRunning = false;
                                        BubbleChatEditText.this.removeViewAt(pos);
                                        showHintIfEmptyBubble();
                                    } else {
                                        AppLog.tagApp().detailDebug("[BUBBLEVIEW] remove view fail: " + pos);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Called on backspace. An unselected bubble is toggled. A selected bubble, when no hide is
     * pending, is scaled out; then the child at position is removed, the listener is notified and
     * the hint is refreshed.
     */
    public void removeBubbleViewIfNeeded(final int position, final IconBubbleChatView v) {
        // if bubble is selected remove the view -> else toggle its selection
        if (v.isSelected() && !isHideAnimationRunning) {
            this.getChildAt(position).startAnimation(animationHide);
            animationHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // On this path the flag is set only once the animation actually starts, not
                    // before startAnimation.
                    isHideAnimationRunning = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (BubbleChatEditText.this.getChildAt(position) != BubbleChatEditText.this.editText) {
                                isHideAnimationRunning = false;
                                BubbleChatEditText.this.removeViewAt(position);
                                deleteListener.onDeleteSuccess(v, (Chat) v.getTag());
                                showHintIfEmptyBubble();
                            } else {
                                AppLog.tagApp().detailDebug("[BUBBLEVIEW] remove view fail: " + position);
                            }
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            v.toggle();
        }

    }

    /**
     * Unselects every bubble except expect. It is called with the bubble whose selection just
     * changed, or with null to clear all selections.
     */
    public void unSelectSomeBubbleView(IconBubbleChatView expect) {
        for (int index = 0; index < this.getChildCount() - 1; index++) {        // getChildCount() - 1 -> to not catch always present editText instance
            if (this.getChildAt(index) != this.editText && this.getChildAt(index) != expect) {
                if (this.getChildAt(index) instanceof IconBubbleChatView) {
                    ((IconBubbleChatView) this.getChildAt(index)).unSelect();
                }
            }
        }
    }

    /**
     * removeAllViews also drops the field, so initLayout builds a new instance. Watchers added
     * earlier through addTextChangeListener were on the old instance and do not carry over, and
     * getEditText returns the new one afterwards.
     */
    public void removeAllBubbleView() {
        removeAllViews();
        initLayout(getContext());
    }

    public void setOnDeleteListener(BubbleChatEditText.OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public Editable getText() {
        return editText.getText();
    }

    public static interface OnDeleteListener {
        public void onDeleteSuccess(ViewGroup successView, Chat chat);
    }

    public void setHint(CharSequence text) {
        editText.setHint(text);
    }

    /**
     * The hint appears only while there are no bubbles; otherwise it is set to empty.
     */
    public void showHintIfEmptyBubble() {
        if (getBubblesCount() > 0) {
            setHint("");
        } else {
            setHint(getContext().getText(R.string.search_chat_hint));
        }
    }

    public void addTextChangeListener(TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
    }

    public EditText getEditText() {
        return editText;
    }

}
