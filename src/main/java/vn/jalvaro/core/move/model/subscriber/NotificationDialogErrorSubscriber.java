/*
 * Offers one handler taking a NotificationDialogErrorEvent; the body as written performs no
 * action.
 */
package vn.jalvaro.core.move.model.subscriber;

import vn.jalvaro.core.move.model.event.NotificationDialogErrorEvent;

public class NotificationDialogErrorSubscriber {

    public void onNotificationDialogError(NotificationDialogErrorEvent event) {

    }
}
