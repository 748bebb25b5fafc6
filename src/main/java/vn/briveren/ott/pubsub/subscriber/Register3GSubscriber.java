/*
 * One public method receives the event and has an empty body.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.Register3GEvent;

public class Register3GSubscriber {
    public void onHandlerRegister3GEvent(Register3GEvent register3GEvent) {
    }
}
