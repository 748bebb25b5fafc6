/*
 * Event carrying a Contact and a makeCall flag, both fixed at construction and exposed read-only
 * through getters.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.model.Contact;

public class GetContactEvent {
    private Contact contact;
    private boolean makeCall;

    public GetContactEvent(Contact contact, boolean makeCall) {
        this.contact = contact;
        this.makeCall = makeCall;
    }

    public Contact getContact() {
        return contact;
    }

    public boolean isMakeCall() {
        return makeCall;
    }
}
