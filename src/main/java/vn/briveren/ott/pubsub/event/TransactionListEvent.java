/*
 * Carries an ArrayList of ListTransaction.Transaction entries, stored exactly as given, so a null
 * argument or later edits to the list reach readers unchanged.
 */
package vn.briveren.ott.pubsub.event;

import java.util.ArrayList;

import vn.briveren.ott.core.protobuf.comm.CommAccount;

public class TransactionListEvent {


    private ArrayList<CommAccount.ListTransaction.Transaction> transactionList = null;

    public TransactionListEvent(ArrayList<CommAccount.ListTransaction.Transaction> transactionList) {
        this.transactionList = transactionList;
    }

    public ArrayList<CommAccount.ListTransaction.Transaction> getTransactionList() {
        return transactionList;
    }

}
