/*
 * Three public methods take ListSessionsEvent, LogoutOtherSessionsEvent and LogoutSessionEvent;
 * each has an empty body, so no call changes state or depends on another's order.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.ListSessionsEvent;
import vn.briveren.ott.pubsub.event.LogoutOtherSessionsEvent;
import vn.briveren.ott.pubsub.event.LogoutSessionEvent;

public class SessionManagerSubscriber {

    public void handleListSession(ListSessionsEvent listSessionsEvent) {

    }

    public void handleLogoutOtherSessions(LogoutOtherSessionsEvent logoutOtherSessionsEvent) {

    }

    public void handleLogoutSession(LogoutSessionEvent logoutSessionEvent) {

    }
}
