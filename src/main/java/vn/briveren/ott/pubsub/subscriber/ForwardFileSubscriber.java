/*
 * One public method takes the forward event and performs no work.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.ForwardFileEvent;

public class ForwardFileSubscriber {

    public void handleForwardFile(ForwardFileEvent forwardFileEvent) {
    }
}
