package vn.briveren.ott.model.account;

import vn.jalvaro.core.move.model.BaseModelList;

public class SubscriptionList extends BaseModelList<Subscription> {

    /**
     * Nothing is done when this list changes; the screen refreshes its adapter itself.
     */
    @Override
    protected void onChanged() {
    }
}
