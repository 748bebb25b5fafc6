/*
 * Lays out a wrapping set of contact bubbles ahead of one text field, which is kept as the last
 * child. Each bubble stores its Contact as its view tag. Adding inserts a bubble before the field
 * and plays a scale-in. Removing plays a scale-out and then posts the child removal. Backspace in
 * an empty field selects the bubble before the field and, on a later press while it is selected,
 * removes it and notifies deleteListener. Both animations are single shared instances, so the
 * latest listener set on them is the one called, and two flags block a new show or hide while one
 * is marked running.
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
import vn.briveren.ott.model.Contact;

@SuppressWarnings("JavaDoc")
public class BubbleEditText extends FlowLayout implements View.OnClickListener {

    private ZanyEditText editText;

    private LayoutInflater inflater;

    private InputMethodManager inputMethod;

    /**
     * One instance of each per initLayout call, shared by all bubbles, so setting a listener for
     * one bubble replaces the listener set for another.
     */
    private Animation animationShow;
    private Animation animationHide;

    /**
     * Cleared in the posted removal; while it is true, removeBubbleView returns false and
     * removeBubbleViewIfNeeded only toggles.
     */
    private boolean isHideAnimationRunning = false;
    /**
     * Only true during the body of addBubbleView, which returns null if it is already set.
     */
    private boolean isShowAnimationRunning = false;
    private BubbleEditText.OnDeleteListener deleteListener;

    public BubbleEditText(final Context context) {
        super(context);

        initLayout(context);
    }

    public BubbleEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initLayout(context);
    }

    public BubbleEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        initLayout(context);
    }

    /**
     * Runs from each constructor and from removeAllBubbleView, each time creating and appending a
     * new field and reloading the animations.
     */
    public void initLayout(final Context context) {
        // 2 dp in pixels, truncated to an int; for example, density 1.5 gives exactly 3 px.
        int spacing = (int) (2 * context.getResources().getDisplayMetrics().density);
        this.setHorizontalSpacing(spacing);
        this.setVerticalSpacing(spacing);
        this.inflater = LayoutInflater.from(context);
        this.inputMethod = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        animationShow = AnimationUtils.loadAnimation(getContext(), R.anim.scale_show);
        animationHide = AnimationUtils.loadAnimation(getContext(), R.anim.scale_hide);

        // Not attached on inflation, so that addView below appends it as the last child.
        this.editText = (ZanyEditText) this.inflater.inflate(R.layout.chip_bubble_edittext, this, false);
        this.editText.setCursorVisible(true);
        this.editText.setMaxLines(1);
        this.editText.setEllipsize(TextUtils.TruncateAt.END);
        this.editText.setOnBackSpaceListener(new ZanyEditText.OnBackSpaceListener() {
            @Override
            public void OnBackSpace() {
                // Needs an empty field and at least one bubble. childCount - 2 is the bubble right
                // before the field; with one bubble, childCount is 2 and the index is 0.
                if (BubbleEditText.this.editText.getText().length() == 0 && BubbleEditText.this.getChildCount() > 1) {
                    final int index = BubbleEditText.this.getChildCount() - 2;
                    View v = BubbleEditText.this.getChildAt(index);
                    if (v instanceof IconBubbleView) {
                        removeBubbleViewIfNeeded(index, (IconBubbleView) v);
                    }
                }
            }
        });
        this.addView(this.editText);

        showHintIfEmptyBubble();
        this.setOnClickListener(this);
    }

    /**
     * Tapping the layout focuses the field, moves the cursor to the end, forces the keyboard to
     * show and clears the selection of every bubble.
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
     * Gathers the tag of each child before the last, relying on the field being last and on each
     * bubble's tag being its Contact.
     */
    public ArrayList<Contact> getAllBubbleValue() {
        ArrayList<Contact> allBubbleValue = new ArrayList<>();
        for (int index = 0; index < this.getChildCount() - 1; index++) {
            if (this.getChildAt(index) != this.editText) {
                allBubbleValue.add((Contact) this.getChildAt(index).getTag());
            }
        }
        return allBubbleValue;
    }

    public IconBubbleView addBubbleView(Contact contact) {
        if (isShowAnimationRunning)
            return null;
        IconBubbleView iconBubbleView = new IconBubbleView(getContext());
        iconBubbleView.setContact(contact);
        iconBubbleView.updateUI();
        // removeBubbleView matches this tag by phone number, and getAllBubbleValue returns it.
        iconBubbleView.setTag(contact);
        // getChildCount() - 1 is the field's index, so the bubble goes in just ahead of it.
        this.addView(iconBubbleView, getChildCount() - 1);
        isShowAnimationRunning = true;
        iconBubbleView.startAnimation(animationShow);
        // When the scale-in ends, the listener on the shared instance clears the animation from
        // this bubble.
        animationShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iconBubbleView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iconBubbleView.setOnTouchBubbleViewListener(new IconBubbleView.OnTouchBubbleViewListener() {
            @Override
            public void onSelectChanged(IconBubbleView v) {
                unSelectSomeBubbleView(v);
            }

            // The listener is notified as soon as removeBubbleView has started the hide, before
            // the child is actually removed.
            @Override
            public void onDeleteSuccess(IconBubbleView v) {
                if (removeBubbleView((Contact) v.getTag())) {
                    deleteListener.onDeleteSuccess(v, (Contact) v.getTag());
                }
            }
        });
        // The hint goes away once a bubble exists, and any typed text is cleared.
        showHintIfEmptyBubble();
        editText.setText("");
        isShowAnimationRunning = false;
        return iconBubbleView;
    }

    public void showCursor() {
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
    }

    /**
     * Finds the first bubble whose Contact has the same getTel() value and starts its scale-out.
     * It returns false only when a hide is already pending, and true otherwise, even if nothing
     * matched.
     */
    public boolean removeBubbleView(final Contact contact) {
        if (this.isHideAnimationRunning)
            return false;
        for (int index = 0; index < this.getChildCount() - 1; index++) {        // getChildCount() - 1 -> to not catch always present editText instance
            if (this.getChildAt(index) != this.editText) {
                final Contact bubbleContact = (Contact) this.getChildAt(index).getTag();
                if (bubbleContact.getTel().equals(contact.getTel())) {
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
                        public void onAnimationEnd(Animation animation) {
                            // The removal is posted, so the child list changes on a later
                            // message-loop pass rather than inside the animation callback.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // The bubble's current index is looked up again, since the
                                    // children may have changed while the animation ran. If it
                                    // is no longer a child, nothing is removed.
                                    isHideAnimationRunning = false;
                                    final int current = BubbleEditText.this.indexOfChild(viewToHide);
                                    if (current >= 0) {
                                        BubbleEditText.this.removeViewAt(current);
                                        showHintIfEmptyBubble();
                                    } else {
                                        // pos is only logged here; it is the index the bubble had
                                        // when the hide began.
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
     * Backspace path: an unselected bubble is toggled. A selected one, when no hide is pending, is
     * animated out and then removed by index, and the listener and hint are updated afterwards.
     */
    public void removeBubbleViewIfNeeded(final int position, final IconBubbleView v) {
        // if bubble is selected remove the view -> else toggle its selection
        if (v.isSelected() && !isHideAnimationRunning) {
            this.getChildAt(position).startAnimation(animationHide);
            animationHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The pending flag is set here at animation start, not before startAnimation
                    // is called.
                    isHideAnimationRunning = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (BubbleEditText.this.getChildAt(position) != BubbleEditText.this.editText) {
                                isHideAnimationRunning = false;
                                BubbleEditText.this.removeViewAt(position);
                                deleteListener.onDeleteSuccess(v, (Contact) v.getTag());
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
     * Unselects all bubbles other than expect; null clears every selection.
     */
    public void unSelectSomeBubbleView(IconBubbleView expect) {
        for (int index = 0; index < this.getChildCount() - 1; index++) {        // getChildCount() - 1 -> to not catch always present editText instance
            if (this.getChildAt(index) != this.editText && this.getChildAt(index) != expect) {
                if (this.getChildAt(index) instanceof IconBubbleView) {
                    ((IconBubbleView) this.getChildAt(index)).unSelect();
                }
            }
        }
    }

    /**
     * Removing all views also removes the field, so initLayout creates a new one. Text watchers
     * added before are not carried over, and getEditText then returns the new field.
     */
    public void removeAllBubbleView() {
        removeAllViews();
        initLayout(getContext());
    }

    public void setOnDeleteListener(BubbleEditText.OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public Editable getText() {
        return editText.getText();
    }

    public static interface OnDeleteListener {
        public void onDeleteSuccess(ViewGroup successView, Contact contact);
    }

    public void setHint(CharSequence text) {
        editText.setHint(text);
    }

    /**
     * Shows the contact search hint only while no bubble is present.
     */
    public void showHintIfEmptyBubble() {
        if (getBubblesCount() > 0) {
            setHint("");
        } else {
            setHint(getContext().getText(R.string.search_contact_hint));
        }
    }

    public void addTextChangeListener(TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
    }

    public EditText getEditText() {
        return editText;
    }

}
