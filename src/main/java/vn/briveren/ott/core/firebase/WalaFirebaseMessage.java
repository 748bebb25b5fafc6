/*
 * Firebase messaging service that receives push messages and passes any message with a
 * notification or a data payload to NotificationUtils, which builds what the user sees.
 */
package vn.briveren.ott.core.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.utils.notification.NotificationUtils;

public class WalaFirebaseMessage extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        AppLog.tagApp().detailWarning("PUSH NOTIFICATION: " + remoteMessage.getFrom());

        // Show a notification if the message has a notification or data payload.
        if (remoteMessage != null) {
            // Either payload is enough, so a data-only message still reaches NotificationUtils.
            if (remoteMessage.getNotification() != null || remoteMessage.getData() != null) {
                // The base context is used because NotificationUtils needs a Context, and the
                // service itself is one.
                NotificationUtils.notificationFcmMessage(getBaseContext(), remoteMessage);
            }
        } else {
            AppLog.tagApp().detailError("remoteMessage null");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
