/*
 * A two-tab selector built in code, each tab a text view taking an equal share of a horizontal
 * row. The first tab starts selected. Clicks and changeToTab both ignore the already-selected tab,
 * notify the listener with the new index, then select the new tab, clear the previous one kept in
 * lastItem and record the index in pos. Because the listener runs before these updates, getPos
 * still returns the old index inside the callback. In edit mode setup is skipped, so the row and
 * tabs are never created.
 */
package vn.briveren.ott.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.briveren.ott.R;

public class PhonebookIndicator extends FrameLayout {
    private Item lastItem;
    /**
     * Field initializers run after the superclass constructor, so getContext is already available
     * here.
     */
    private String[] tabTitle = new String[]{getContext().getString(R.string.all), getContext().getString(R.string.app_name)};
    private int pos = 0;

    private PhonebookSelected mPhonebookSelected;

    public PhonebookIndicator(Context context) {
        super(context);

        if (!isInEditMode())
            setup();
    }

    public PhonebookIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode())
            setup();
    }

    public PhonebookIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode())
            setup();
    }

    public void setPhonebookSelected(PhonebookSelected mPhonebookSelected) {
        this.mPhonebookSelected = mPhonebookSelected;
    }

    private LinearLayout mContainer;

    public void setup() {
        mContainer = new LinearLayout(getContext());
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (mContainer != null) {
            // Add tabs to the container.
            mContainer.removeAllViews();
            // There is one tab per title, so the order of tabTitle fixes each tab's index.
            for (int i = 0; i < tabTitle.length; i++) {
                addTab(i);
            }
        }
    }


    private void addTab(final int position) {
        final Item tabItem = new Item(getContext());
        if (position == 0) {
            tabItem.setSelected(true);
            lastItem = tabItem;
            pos = position;
        }
        tabItem.setClickable(true);
        tabItem.setText(tabTitle[position]);

        tabItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An already-selected tab swallows the click, so the listener never fires twice
                // for the same tab.
                if (tabItem.isSelected())
                    return;

                if (mPhonebookSelected != null) {
                    mPhonebookSelected.onSelected(position);
                }

                tabItem.setSelected(true);

                if (lastItem != null)
                    lastItem.setSelected(false);

                lastItem = tabItem;
                pos = position;
            }
        });
        tabItem.setBackgroundResource(R.drawable.bg_button_rectangle_pb_filter);
        // The height of 45 is in pixels, not density-independent units. Each tab gets weight 1, so
        // the row splits evenly between the tabs.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 45);
        params.gravity = Gravity.CENTER;
        params.leftMargin = 0;
        params.rightMargin = 0;
        params.weight = 1f;
        mContainer.addView(tabItem, params);
    }

    public void changeToTab(int pos) {
        // Indexes outside the row are ignored, because getChildAt returns null for them and null
        // fails the instanceof test.
        if (pos < mContainer.getChildCount() && mContainer.getChildAt(pos) instanceof Item) {
            final Item tabItem = (Item) mContainer.getChildAt(pos);
            if (tabItem.isSelected())
                return;
            if (mPhonebookSelected != null)
                mPhonebookSelected.onSelected(pos);
            tabItem.setSelected(true);
            if (lastItem != null) {
                lastItem.setSelected(false);
            }
            lastItem = tabItem;
            this.pos = pos;
        }
    }

    public int getPos() {
        return pos;
    }

    public String getTableTitleWithPosition(int index) {
        if (index >= 0 && index <= tabTitle.length - 1) {
            return tabTitle[index];
        } else {
            // Out-of-range indexes such as 2 or -1 fall back to the same string as the first
            // title.
            return getContext().getString(R.string.all);
        }
    }

    public static class Item extends TextView {
        public Item(Context context) {
            super(context);
            this.setGravity(Gravity.CENTER);
            setTextColor(getResources().getColor(R.color.text_app_color));
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // Selected tabs show white text and the others show the app text colour, matching the
            // constructor's default.
            if (selected) {
                setTextColor(getResources().getColor(R.color.white));
            } else {
                setTextColor(getResources().getColor(R.color.text_app_color));
            }
        }
    }

    public interface PhonebookSelected {
        void onSelected(int tabIdx);
    }
}
