package vn.briveren.ott.utils.widget.swipemenu;

/**
 * Fills the swipe menu of one row; called once per row view with the row's view type set.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
