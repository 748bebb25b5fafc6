/*
 * Event object carrying one Contact, set at construction and exposed read-only.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.model.Contact;

public class AddContactEvent {

    private Contact contact;

    public AddContactEvent(Contact contact) {
        this.contact = contact;
    }

    public Contact getContact() {
        return contact;
    }
}
