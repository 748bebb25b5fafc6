/*
 * Seven public methods each accept one lease event type and return at once with empty bodies.
 * There are no fields, so no call changes state, they can run in any order, and a null argument
 * raises nothing.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.LeaseGetNumberStoreEvent;
import vn.briveren.ott.pubsub.event.LeaseGetNumberStoreLoadMoreEvent;
import vn.briveren.ott.pubsub.event.LeaseRandomNumberEvent;
import vn.briveren.ott.pubsub.event.LeaseRegisterEvent;
import vn.briveren.ott.pubsub.event.LeaseRenewEvent;
import vn.briveren.ott.pubsub.event.LeaseUnRegisterEvent;
import vn.briveren.ott.pubsub.event.LeaseUpdateTempPhoneEvent;

public class LeaseSubscriber {

    public void handleGetNumberStore(LeaseGetNumberStoreEvent leaseGetNumberStoreEvent) {
    }

    /**
     * Handles the load-more variant, a separate type from the event taken by handleGetNumberStore
     * above.
     */
    public void handleGetNumberStoreLoadMore(LeaseGetNumberStoreLoadMoreEvent leaseGetNumberStoreLoadMoreEvent) {
    }

    public void handleRandomNumber(LeaseRandomNumberEvent leaseRandomNumberEvent) {
    }

    public void handleRegisterNumber(LeaseRegisterEvent leaseRegisterEvent) {
    }

    public void handleRenewNumber(LeaseRenewEvent leaseRenewEvent) {
    }

    public void handleUnRegisterNumber(LeaseUnRegisterEvent leaseUnRegisterEvent) {
    }

    public void handleUpdateNumber(LeaseUpdateTempPhoneEvent leaseUpdateTempPhoneEvent) {
    }
}
