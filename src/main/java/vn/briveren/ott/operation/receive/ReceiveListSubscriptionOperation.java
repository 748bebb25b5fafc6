/*
 * Forwards the server's subscription list to listeners. It reads the ReceiveListSubscription
 * extension, takes the subscription list nested inside its subscriptions reply, and posts it in a
 * SubscriptionListEvent. Nothing is stored locally, and a message without the extension only
 * produces an error log.
 */
package vn.briveren.ott.operation.receive;

import java.util.List;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.briveren.ott.pubsub.event.SubscriptionListEvent;
import vn.jalvaro.core.move.component.AppBusManager;

public class ReceiveListSubscriptionOperation extends ReceiveOperation {
    public ReceiveListSubscriptionOperation(byte[] bytes) {
        super(bytes, CommAccount.ReceiveListSubscription.rECEIVELISTSUBSCRIPTION);
    }

    @Override
    public <T> T execute() {
        AppLog.tagApp().detailInfo("Receive ReceiveListSubscription");

        if(!getReceive().hasExtension(CommAccount.ReceiveListSubscription.rECEIVELISTSUBSCRIPTION)){
            AppLog.tagApp().detailError("CommAccount.ReceiveListSubscription had no extension");
        } else {
            CommAccount.ReceiveListSubscription receiveListSubscription = getReceive().getExtension(
                    CommAccount.ReceiveListSubscription.rECEIVELISTSUBSCRIPTION
            );

            // The list is passed on unchanged; an empty list still yields an event, so listeners
            // can treat it as having no subscriptions.
            List<CommAccount.ListSubscription.Subscription> subscriptionList = receiveListSubscription.getSubscriptions()
                    .getSubscriptionsList();
            SubscriptionListEvent event = new SubscriptionListEvent(subscriptionList);
            AppBusManager.getInstance().post(event);

        }
        return null;
    }
}
