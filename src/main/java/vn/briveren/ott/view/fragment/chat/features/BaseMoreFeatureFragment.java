/*
 * Base page for the chat's more-features pager: chat action behaviour comes from
 * BaseChatActionFragment, and every pager callback is left empty, with no scrollable view
 * reported.
 */
package vn.briveren.ott.view.fragment.chat.features;

import android.view.View;

import vn.briveren.ott.view.fragment.chat.BaseChatActionFragment;

public class BaseMoreFeatureFragment extends BaseChatActionFragment implements IMoreFeatureSwipePager {

    @Override
    public void setPageSelected() {

    }

    @Override
    public void setSlideUp(float slideOffset) {

    }

    @Override
    public void setExpandedStateForCurrentScrollView(boolean expandedState) {

    }

    @Override
    public View getScrollableView() {
        return null;
    }
}
