/*
 * Carries a string-keyed map of Notification objects, stored as given, so a null argument or later
 * edits to the map pass straight through.
 */
package vn.briveren.ott.pubsub.event;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.model.social.Notification;

public class NotificationListEvent {

    private Map<String, Notification> map = new HashMap<>();

    public NotificationListEvent(Map<String, Notification> map) {
        this.map = map;
    }

    public Map<String, Notification> getMap() {
        return map;
    }
}
