package vn.briveren.ott.model.account;

import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.jalvaro.core.move.model.BaseModel;

/**
 * List item wrapping one entry of a ListTransaction reply, under a fresh system id.
 */
public class Transaction extends BaseModel {

    private CommAccount.ListTransaction.Transaction protoTransaction;

    public Transaction(CommAccount.ListTransaction.Transaction protoTransaction) {
        super();
        this.protoTransaction = protoTransaction;
    }

    public CommAccount.ListTransaction.Transaction getProtoTransaction() {
        return protoTransaction;
    }
}
