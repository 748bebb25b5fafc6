/*
 * A single public method takes the register event and ignores it.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.RegisterEvent;

public class RegisterSubcriber {

    public void handleRegisterEvent(RegisterEvent registerEvent) {

    }
}
