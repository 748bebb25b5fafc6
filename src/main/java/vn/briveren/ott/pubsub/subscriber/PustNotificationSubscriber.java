/*
 * handlePush accepts a PushNotificationEvent and returns immediately without using it.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.PushNotificationEvent;

public class PustNotificationSubscriber {
    public void handlePush(PushNotificationEvent pushNotificationEvent) {
    }
}
