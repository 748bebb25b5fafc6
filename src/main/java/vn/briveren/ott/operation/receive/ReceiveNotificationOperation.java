/*
 * Consumes a pushed social notification and only logs it. Type 1 is recorded as a mark-seen notice
 * and any other type as an error; nothing is stored or posted to the bus.
 */
package vn.briveren.ott.operation.receive;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommSocial;

public class ReceiveNotificationOperation extends ReceiveOperation {
    
    public ReceiveNotificationOperation(byte[] data) {
        super(data, CommSocial.ReceiveNotification.rECEIVENOTIFICATION);
    }    
    
    @SuppressWarnings("unchecked")
    @Override
    public <T> T execute() {
        // A payload without this extension is logged as an error and ignored.
        if (!getReceive().hasExtension(CommSocial.ReceiveNotification.rECEIVENOTIFICATION)) {
            AppLog.tagApp().detailError("Has no CommSocial.ReceiveNotification");
            return null;
        }
        
        CommSocial.ReceiveNotification receiveNotification = getReceive().getExtension(CommSocial.ReceiveNotification.rECEIVENOTIFICATION);
        receiveNotification.getNotification();
        // 1: mark seen notification
        if (receiveNotification.getType() == 1) {
            AppLog.tagApp().detailInfo("ReceiveNotification: MARK_SEEN_NOTIFICATION_VALUE");
        } else {
            AppLog.tagApp().detailError("ReceiveContact: what type?");
        }        
        
        return null;
    }
}
