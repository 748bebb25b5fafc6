/*
 * Holds the Transaction items wrapped from a ListTransaction reply.
 */
package vn.briveren.ott.model.account;

import vn.jalvaro.core.move.model.BaseModelList;

public class TransactionList extends BaseModelList<Transaction> {

    /**
     * Left empty, so changing the list triggers nothing here.
     */
    @Override
    protected void onChanged() {
    }
}
