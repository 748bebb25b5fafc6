/*
 * Event carrying a single Contact, assigned once by the constructor, with a getter only.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.model.Contact;

public class BlockedContactEvent {
    private Contact contact;

    public BlockedContactEvent(Contact contact) {
        this.contact = contact;
    }

    public Contact getContact() {
        return contact;
    }
}
