/*
 * One public method receives the transaction list event and ignores it.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.TransactionListEvent;

public class TransactionListSubscriber {
    public void onTransactionList(TransactionListEvent transactionListEvent) {
    }
}
