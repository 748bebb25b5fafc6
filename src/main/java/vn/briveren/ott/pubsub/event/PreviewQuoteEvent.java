/*
 * Carries one Message, named oldMessage, set in the constructor and read back unchanged through
 * its getter.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.model.messsage.Message;

public class PreviewQuoteEvent {

    private Message oldMessage;

    public PreviewQuoteEvent(Message oldMessage) {
        this.oldMessage = oldMessage;
    }

    public Message getOldMessage() {
        return oldMessage;
    }
}
