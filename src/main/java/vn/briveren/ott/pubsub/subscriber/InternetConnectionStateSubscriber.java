package vn.briveren.ott.pubsub.subscriber;

import vn.jalvaro.core.move.component.pubsub.event.InternetConnectionStateEvent;

/**
 * Its event type comes from vn.jalvaro.core.move.component.pubsub.event, not this module's event
 * package.
 */
public class InternetConnectionStateSubscriber {

    public void onInternetConnectionState(InternetConnectionStateEvent internetConnectionStateEvent) {

    }
}
