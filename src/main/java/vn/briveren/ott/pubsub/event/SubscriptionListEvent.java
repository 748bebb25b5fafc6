/*
 * Wraps a list of ListSubscription.Subscription protobuf entries; the field starts null, takes
 * whatever list the constructor receives, and the getter returns it by reference.
 */
package vn.briveren.ott.pubsub.event;

import java.util.List;

import vn.briveren.ott.core.protobuf.comm.CommAccount;

public class SubscriptionListEvent {


    private List<CommAccount.ListSubscription.Subscription> subscriptionList = null;

    public SubscriptionListEvent(List<CommAccount.ListSubscription.Subscription> subscriptionList) {
        this.subscriptionList = subscriptionList;
    }

    public List<CommAccount.ListSubscription.Subscription> getSubscriptionList() {
        return subscriptionList;
    }

}
