/*
 * Horizontal tab strip made of either the children inflated from XML or eight generated ImageView
 * tabs, each bound to a click listener by its child index. A click marks only that child as
 * selected and then reports the index to the listener. The constructor decides which path runs:
 * built in code, the tabs are created at once; inflated from XML, onFinishInflate checks whether
 * children were given.
 */
package vn.briveren.ott.utils.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import vn.briveren.ott.R;

/**
 * The row of chat feature tabs under the message box. Tab positions: 0 text/emoji, 1 camera,
 * 2 gallery, 3 sticker, 4 contact, 5 location, 6 voice, 7 file. Tabs given as children in the
 * layout are used as they are; without children the eight icon tabs are built here. A tap selects
 * the tab and reports its position; setDisableSelector(true) clears the selection.
 */
public class ChatActionBar extends LinearLayout {

    public interface TabStripListener {
        void onClicked(int position);
    }

    /**
     * Each row holds a normal icon and a pressed/selected icon, and the row order gives the tab
     * positions; the last row uses the same platform icon for both.
     */
    private static final int[][] TAB_ICONS = {
            {R.drawable.ic_chat_text_normal, R.drawable.ic_chat_text_pressed},
            {R.drawable.ic_chat_camera_normal, R.drawable.ic_chat_camera_pressed},
            {R.drawable.ic_chat_image_normal, R.drawable.ic_chat_image_pressed},
            {R.drawable.ic_chat_sticker_normal, R.drawable.ic_chat_sticker_pressed},
            {R.drawable.ic_chat_contact_normal, R.drawable.ic_chat_contact_pressed},
            {R.drawable.ic_chat_location_normal, R.drawable.ic_chat_location_pressed},
            {R.drawable.ic_chat_voice_normal, R.drawable.ic_chat_voice_pressed},
            {android.R.drawable.ic_menu_upload, android.R.drawable.ic_menu_upload}
    };

    /**
     * May be null; clicks still change the selection.
     */
    private TabStripListener tabStripListener;

    public ChatActionBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        buildTabs();
    }

    /**
     * No tabs are built here because inflated children are only added after construction.
     */
    public ChatActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Tabs given in the layout are only bound, never replaced.
        if (getChildCount() == 0) {
            buildTabs();
        } else {
            bindTabs();
        }
    }

    private void buildTabs() {
        for (int[] icons : TAB_ICONS) {
            ImageView tab = new ImageView(getContext());
            StateListDrawable drawable = new StateListDrawable();
            // StateListDrawable picks the first matching state, so the empty state set must come
            // last or it would match every state.
            drawable.addState(new int[]{android.R.attr.state_selected}, getResources().getDrawable(icons[1]));
            drawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(icons[1]));
            drawable.addState(new int[]{}, getResources().getDrawable(icons[0]));
            tab.setImageDrawable(drawable);
            tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Zero width with weight 1 makes all tabs share the width equally.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            params.gravity = Gravity.CENTER_VERTICAL;
            addView(tab, params);
        }
        bindTabs();
    }

    private void bindTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            // Each listener captures its own final index, so every tab reports its own position.
            final int position = i;
            View tab = getChildAt(i);
            tab.setClickable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection changes before the listener runs, so the listener already sees
                    // the new state.
                    select(position);
                    if (tabStripListener != null) {
                        tabStripListener.onClicked(position);
                    }
                }
            });
        }
    }

    private void select(int position) {
        // An index of -1 matches no child, so every tab is cleared.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public void setTabStripListener(TabStripListener tabStripListener) {
        this.tabStripListener = tabStripListener;
    }

    /**
     * true clears the selected tab; false leaves the selection as it is.
     */
    public void setDisableSelector(boolean disable) {
        // False has no effect; it does not restore an earlier selection.
        if (disable) {
            select(-1);
        }
    }
}
