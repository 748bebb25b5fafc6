/*
 * Event object carrying one Contact, fixed at construction and exposed read-only.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.model.Contact;

public class BlockContactEvent {
    private Contact contact;

    public BlockContactEvent(Contact contact) {
        this.contact = contact;
    }

    public Contact getContact() {
        return contact;
    }
}
