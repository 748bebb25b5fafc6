/*
 * One public method receives the bank transfer event and returns at once, leaving it unread.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.GetUrlBankTransferEvent;

public class GetUrlBankTransferSubscriber {
    public void onHandlerUrlBankTransferEvent(GetUrlBankTransferEvent getUrlBankTransferEvent) {
    }
}
