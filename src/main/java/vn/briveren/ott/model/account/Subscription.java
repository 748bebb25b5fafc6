package vn.briveren.ott.model.account;

import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.jalvaro.core.move.model.BaseModel;

/**
 * List item wrapping one package of a ListSubscription reply. The id is a fresh system id, so
 * every wrapped package gets its own entry in a SubscriptionList, in the order they were added.
 */
public class Subscription extends BaseModel {

    private CommAccount.ListSubscription.Subscription protoSubscription;

    public Subscription(CommAccount.ListSubscription.Subscription protoSubscription) {
        super();
        this.protoSubscription = protoSubscription;
    }

    public CommAccount.ListSubscription.Subscription getProtoSubscription() {
        return protoSubscription;
    }
}
