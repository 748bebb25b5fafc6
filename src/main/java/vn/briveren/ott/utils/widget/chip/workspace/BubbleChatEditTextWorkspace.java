/*
 * Lays out removable chat chips ("bubbles") in a flowing layout, with one edit text always kept as
 * the last child so typed text follows the chips. New bubbles are inserted just before the edit
 * text and animated in. Removals run a hide animation and then post the actual view removal to the
 * view's queue. Backspace in an empty edit text and each bubble's own touch callbacks lead into
 * the same removal paths, and some of these report through the delete listener. The search hint
 * shows only while no bubble is present.
 */
package vn.briveren.ott.utils.widget.chip.workspace;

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
import vn.briveren.ott.utils.widget.chip.IconBubbleChatView;
import vn.briveren.ott.utils.widget.chip.ZanyEditText;

public class BubbleChatEditTextWorkspace extends vn.briveren.ott.utils.widget.chip.FlowLayout implements View.OnClickListener {
    /**
     * Called directly when a deletion completes, so it has to be set before any bubble can be
     * deleted.
     */
    private OnDeleteListener deleteListener;
    private LayoutInflater inflater;
    private InputMethodManager inputMethod;
    private ZanyEditText editText;
    /**
     * A single Animation instance is shared by every bubble, and each add or remove replaces its
     * listener, so only the latest caller's callbacks run when it ends.
     */
    private Animation animationShow;
    private Animation animationHide;
    /**
     * While set, removeBubbleView returns false and backspace toggles the last bubble's selection
     * instead of deleting it; it is cleared in the posted removal.
     */
    private boolean isHideAnimationRunning = false;
    private boolean isShowAnimationRunning = false;

    public BubbleChatEditTextWorkspace(Context context) {
        super(context);
        initLayout(context);
    }

    public BubbleChatEditTextWorkspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public BubbleChatEditTextWorkspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }


    public void initLayout(Context context) {
        // 2 dp converted to pixels for both spacings, e.g. 2 × density 3.0 gives 6 px.
        int px = (int) (2 * context.getResources().getDisplayMetrics().density);
        setHorizontalSpacing(px);
        setVerticalSpacing(px);
        inflater = LayoutInflater.from(context);
        inputMethod = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        animationShow = AnimationUtils.loadAnimation(getContext(), R.anim.scale_show);
        animationHide = AnimationUtils.loadAnimation(getContext(), R.anim.scale_hide);
        // Inflated unattached so it can be added explicitly below as the final child, which every
        // index calculation in this class relies on.
        editText = (ZanyEditText) inflater.inflate(R.layout.chip_bubble_edittext, this, false);
        editText.setCursorVisible(true);
        editText.setMaxLines(1);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setOnBackSpaceListener(new ZanyEditText.OnBackSpaceListener() {
            @Override
            public void OnBackSpace() {
                // With the edit text last, the bubble nearest the cursor is at childCount − 2;
                // e.g. three children puts bubbles at 0 and 1, and 1 is targeted. The childCount >
                // 1 check skips the case with no bubbles.
                if (editText.getText().length() == 0 && getChildCount() > 1) {
                    int position = getChildCount() - 2;
                    View v = getChildAt(position);
                    // The first backspace selects the bubble through toggle; a second one while it
                    // is still selected starts its removal.
                    if (v instanceof IconBubbleChatView)
                        removeBubbleViewIfNeeded(position, (IconBubbleChatView) v);
                }
            }
        });

        this.addView(editText);
        showHintIfEmptyBubble();
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        editText.requestFocus();
        editText.setSelection(editText.getText().toString().length());
        inputMethod.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        // Passing null excludes no bubble, so tapping the layout deselects all of them.
        unSelectSomeBubbleView(null);
    }

    //******************************* BUBBLE VIEW *****************************************************
    public int getBubblesCount() {
        // Counts on the edit text being the only non-bubble child.
        return this.getChildCount() - 1;
    }

    public ArrayList<Chat> getAllBubbleValue() {
        ArrayList<Chat> profileArrayList = new ArrayList<>();
        // Stops before the last child, the edit text; each tag read here is the Chat stored by
        // addBubbleView.
        for (int i = 0; i < this.getChildCount() - 1; i++) {
            if (this.getChildAt(i) != editText) {
                profileArrayList.add((Chat) this.getChildAt(i).getTag());
            }
        }
        return profileArrayList;
    }

    public IconBubbleChatView addBubbleView(final Chat chat) {
        if (isShowAnimationRunning)
            return null;
        final IconBubbleChatView iconBubbleView = new IconBubbleChatView(getContext());
        iconBubbleView.setChat(chat);
        iconBubbleView.updateUI();
        iconBubbleView.setTag(chat);
        // Index childCount − 1 puts the bubble just before the edit text, keeping the edit text
        // last.
        addView(iconBubbleView, this.getChildCount() - 1);
        isShowAnimationRunning = true;
        iconBubbleView.startAnimation(animationShow);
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
        iconBubbleView.setOnTouchBubbleViewListener(new IconBubbleChatView.OnTouchBubbleViewListener() {

            @Override
            public void onSelectChanged(IconBubbleChatView bubbleView) {
                AppLog.tagApp().e("BUBLEVIEW onselect");
                unSelectSomeBubbleView(bubbleView);

            }

            @Override
            public void onDeleteSuccess(IconBubbleChatView bubbleView) {
                // removeBubbleView returns false while another hide animation is pending, and then
                // the delete listener is not told.
                if (removeBubbleView((Chat) bubbleView.getTag())) {
                    AppLog.tagApp().e("BUBLEVIEW onDelete");
                    deleteListener.onDeleteSuccess(bubbleView, (Chat) bubbleView.getTag());
                }
            }
        });

        showHintIfEmptyBubble();
        // Typed text is cleared once a chat has been turned into a bubble.
        editText.setText("");
        isShowAnimationRunning = false;
        return iconBubbleView;
    }

    public void showCursor() {
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
    }

    /**
     * Finds the first bubble whose Chat id equals chat's id, starts its hide animation and removes
     * it after the animation ends. It returns true whenever no hide animation was already running,
     * whether or not a match was found, and the removal itself happens later on the view queue.
     * The delete listener is not called here.
     */
    public boolean removeBubbleView(final Chat chat) {
        if (isHideAnimationRunning) {
            return false;
        }
        for (int i = 0; i < this.getChildCount() - 1; i++) {
            final int pos = i;
            // The getId().equals call needs every bubble's Chat to have a non-null id.
            if (getChildAt(i) != editText && ((Chat) getChildAt(i).getTag()).getId().equals(chat.getId())) {
                final View v = this.getChildAt(i);
                isHideAnimationRunning = true;
                v.startAnimation(animationHide);
                animationHide.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isHideAnimationRunning = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Posting defers the removal until the animation callback has returned.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // The index captured when the animation started is reused; if the
                                // edit text now sits there, nothing is removed, only logged, and
                                // the flag stays set.
                                if (getChildAt(pos) != editText) {
                                    isHideAnimationRunning = false;
                                    removeViewAt(pos);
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
        return true;
    }

    /**
     * Deletes the bubble at position with the hide animation only if it is already selected and no
     * hide animation is running; otherwise it just toggles selection. After removal the delete
     * listener gets the view and its Chat tag.
     */
    public void removeBubbleViewIfNeeded(final int position, final IconBubbleChatView view) {
        if (view.isSelected() && !isHideAnimationRunning) {
            final View v = this.getChildAt(position);
            v.startAnimation(animationHide);
            animationHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isHideAnimationRunning = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (getChildAt(position) != editText) {
                                isHideAnimationRunning = false;
                                removeViewAt(position);
                                deleteListener.onDeleteSuccess(view, (Chat) view.getTag());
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
            view.toggle();
        }
    }

    /**
     * Deselects every bubble except bubbleView; the instanceof check skips non-bubble children.
     */
    public void unSelectSomeBubbleView(IconBubbleChatView bubbleView) {
        for (int i = 0; i < this.getChildCount() - 1; i++) {
            if (getChildAt(i) != editText && getChildAt(i) != bubbleView && getChildAt(i) instanceof IconBubbleChatView) {
                ((IconBubbleChatView) getChildAt(i)).unSelect();
            }
        }
    }

    /**
     * Drops every child, then rebuilds the edit text, animations and listeners from scratch; typed
     * text is lost, and watchers added through addTextChangeListener stay on the old edit text and
     * must be added again.
     */
    public void removeAllBubbleView() {
        this.removeAllViews();
        initLayout(getContext());
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    public interface OnDeleteListener {
        void onDeleteSuccess(ViewGroup view, Chat chat);
    }
//***************************** EDIT TEXT ************************************************************

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setHint(CharSequence text) {
        editText.setHint(text);
    }

    public void showHintIfEmptyBubble() {
        // More than one child means at least one bubble; with only the edit text this is 0 and the
        // search hint is shown.
        if (this.getChildCount() - 1 > 0) {
            setHint("");
        } else {
            setHint(getContext().getText(R.string.search_chat_hint));
        }

    }

    public void addTextChangeListener(TextWatcher watcher) {
        // Attaches to the current edit text instance, which removeAllBubbleView replaces.
        editText.addTextChangedListener(watcher);
    }

    public EditText getEditText() {
        return editText;
    }


}
