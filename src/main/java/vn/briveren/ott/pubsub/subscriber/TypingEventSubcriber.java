/*
 * handleTyping accepts a TypingEvent and, having an empty body, has no effect.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.TypingEvent;

public class TypingEventSubcriber {

    public void handleTyping(TypingEvent typingEvent) {
    }
}
