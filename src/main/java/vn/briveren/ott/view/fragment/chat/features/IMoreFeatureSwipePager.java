/*
 * Declares what a more-features page answers: slide offset, scroll target, expanded scrolling and
 * selection.
 */
package vn.briveren.ott.view.fragment.chat.features;

import android.view.View;

public interface IMoreFeatureSwipePager {

    void setSlideUp(float slideOffset);
    View getScrollableView();
    void setExpandedStateForCurrentScrollView(boolean isExpanded);
    void setPageSelected();
}
