/*
 * One public method receives the notification list event and leaves it unused.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.NotificationListEvent;

public class NotificationSubscriber {

    public void onNotificationList(NotificationListEvent notificationListEvent) {

    }
}
