/*
 * Holds the buttons for one row and the adapter view type that SwipeMenuListView sets before
 * handing the menu to a SwipeMenuCreator. The buttons are shown left to right in the order they
 * were added.
 */
package vn.briveren.ott.utils.widget.swipemenu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The items shown behind one list row, for rows of one adapter view type.
 */
public class SwipeMenu {

    private final Context context;
    private final List<SwipeMenuItem> menuItems = new ArrayList<>();
    private int viewType;

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * Package-private, so only the list view sets the type.
     */
    void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
