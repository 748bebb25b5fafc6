/*
 * Passes account details from the server to listeners. It takes the account info from the
 * ReceiveGetAccount extension and posts it in a GetAccountEvent. A message without the extension
 * is logged and produces no event.
 */
package vn.briveren.ott.operation.receive;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.briveren.ott.pubsub.event.GetAccountEvent;
import vn.jalvaro.core.move.component.AppBusManager;

public class ReceiveGetAccountOperation extends ReceiveOperation {
    public ReceiveGetAccountOperation(byte[] bytes) {
        super(bytes, CommAccount.ReceiveGetAccount.rECEIVEGETACCOUNT);
    }

    @Override
    public <T> T execute() {
        AppLog.tagApp().detailInfo("Receive ReceiveGetAccount");

        if(!getReceive().hasExtension(CommAccount.ReceiveGetAccount.rECEIVEGETACCOUNT)){
            AppLog.tagApp().detailError("CommAccount.GetAccount had no extension");
        } else {
            CommAccount.ReceiveGetAccount receiveGetAccount = getReceive().getExtension(CommAccount.ReceiveGetAccount.rECEIVEGETACCOUNT);
            receiveGetAccount.getAccountInfor();
            // The event carries the protobuf account info object as received, with no local
            // storage step.
            GetAccountEvent event = new GetAccountEvent(receiveGetAccount.getAccountInfor());
            AppBusManager.getInstance().post(event);
        }
        return null;
    }
}
