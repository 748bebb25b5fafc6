/*
 * Forwards the server's transaction list to listeners. It reads the ReceiveListTransaction
 * extension, copies its transactions into an ArrayList, logs the count and each creation time, and
 * posts the list in a TransactionListEvent. Nothing is written to the database.
 */
package vn.briveren.ott.operation.receive;

import java.util.ArrayList;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.briveren.ott.pubsub.event.TransactionListEvent;
import vn.jalvaro.core.move.component.AppBusManager;

public class ReceiveListTransactionOperation extends ReceiveOperation {
    public ReceiveListTransactionOperation(byte[] bytes) {
        super(bytes, CommAccount.ReceiveListTransaction.rECEIVELISTTRANSACTION);
    }

    @Override
    public <T> T execute() {
        AppLog.tagApp().detailInfo("Receive ReceiveListSubscription");

        if(!getReceive().hasExtension(CommAccount.ReceiveListTransaction.rECEIVELISTTRANSACTION)){
            AppLog.tagApp().detailError("CommAccount.ReceiveListSubscription had no extension");
        } else {
            CommAccount.ReceiveListTransaction receiveListTransaction = getReceive().getExtension(
                    CommAccount.ReceiveListTransaction.rECEIVELISTTRANSACTION
            );

            CommAccount.ListTransaction.Reply transactionReply = receiveListTransaction.getTransactions();
            // Copying into an ArrayList gives listeners a modifiable list, since protobuf
            // repeated-field lists cannot be changed.
            ArrayList<CommAccount.ListTransaction.Transaction> transactionList = new ArrayList<>(transactionReply.getTransactionsList());
            AppLog.tagApp().detailInfo("Receive ReceiveListSubscription size: " + transactionList.size());
            // This loop only logs; it neither filters nor reorders, so the event keeps the
            // server's order.
            for (int i=0; i < transactionList.size();i++){
                AppLog.tagApp().detailInfo("Receive ReceiveListSubscription create time: " + transactionList.get(i).getCreatedTime());
            }
            // An empty reply still posts an event with a zero-length list.
            TransactionListEvent event = new TransactionListEvent(transactionList);
            AppBusManager.getInstance().post(event);

        }
        return null;
    }
}
