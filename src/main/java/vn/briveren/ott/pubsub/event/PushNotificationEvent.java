/*
 * Carries a single Message, stored by reference and returned as is by getMessage.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.model.messsage.Message;

public class PushNotificationEvent {

    private Message message = null;

    public PushNotificationEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
