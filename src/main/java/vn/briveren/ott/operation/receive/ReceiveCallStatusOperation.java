/*
 * Accepts the server's calls-status push but does not read its payload; execute only logs a
 * warning and returns null.
 */
package vn.briveren.ott.operation.receive;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommCall;

public class ReceiveCallStatusOperation extends ReceiveOperation {

    public ReceiveCallStatusOperation(byte[] receiveCommMess) {
        super(receiveCommMess, CommCall.ReceiveCallsStatus.cALLSSTATUS);
    }

    @Override
    public <T> T execute() {
        AppLog.tagApp().detailWarning("ReceiveCallStatus");
        return null;
    }
}
