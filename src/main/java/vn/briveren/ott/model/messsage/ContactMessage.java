/*
 * Message model holding a list of business contacts, converted to and from the protobuf
 * CommModel.ContactMessage. convertFrom builds a new list through copy, which sets optional fields
 * only when the protobuf has them. revertFrom walks the list and sets every field on a new
 * builder. Contact ids go through ByteStringUtils in both directions.
 */
package vn.briveren.ott.model.messsage;

import java.util.ArrayList;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class ContactMessage extends BaseMessage {
    /**
     * Public and starts as an empty list, so getContactList is non-null unless setContactList is
     * given null.
     */
    public ArrayList<BusinessContact> contactList = new ArrayList<BusinessContact>();

    public ContactMessage() {
    }

    public ArrayList<BusinessContact> getContactList() {
        return contactList;
    }

    public void setContactList(ArrayList<BusinessContact> contactList) {
        this.contactList = contactList;
    }

    public static ContactMessage convertFrom(CommModel.ContactMessage msg) {
        ArrayList<BusinessContact> arrayList = new ArrayList<>();
        for (CommModel.ContactMessage.BusinessContact contact : msg.getContactsList()) {
            BusinessContact businessContact = new BusinessContact();
            copy(contact, businessContact);
            arrayList.add(businessContact);
        }

        ContactMessage contactMessage = new ContactMessage();
        contactMessage.setContactList(arrayList);
        return contactMessage;
    }

    /**
     * Name and tel are always copied, while avatar, the viettalk flag and contact id keep the
     * target's defaults when the source lacks them.
     */
    public static void copy(CommModel.ContactMessage.BusinessContact contact, BusinessContact businessContact) {
        businessContact.setName(contact.getName());
        businessContact.setTel(contact.getTel());
        if (contact.hasAvatar()) {
            businessContact.setAvatar(contact.getAvatar());
        }
        if (contact.hasViettalkUser()) {
            businessContact.setViettalkUser(contact.getViettalkUser());
        }
        if (contact.hasContactId()) {
            businessContact.setContactID(ByteStringUtils.walaEncode(contact.getContactId()));
        }
    }

    public static CommModel.ContactMessage revertFrom(ContactMessage msg) {
        CommModel.ContactMessage.Builder builder = CommModel.ContactMessage.newBuilder();
        // A null message or an empty list logs a warning and still returns a built message with no
        // contacts.
        if (msg != null && msg.getContactList().size() > 0) {
            for (int i = 0; i < msg.getContactList().size(); i++) {
                BusinessContact contact = msg.getContactList().get(i);
                CommModel.ContactMessage.BusinessContact.Builder contactBuilder = CommModel.ContactMessage.BusinessContact.newBuilder();
                contactBuilder.setName(contact.getName());
                contactBuilder.setTel(contact.getTel());
                contactBuilder.setAvatar(contact.getAvatar());
                contactBuilder.setViettalkUser(contact.isViettalkUser());
                // Uses walaDecodeToByteString, the counterpart of the walaEncode call in copy.
                contactBuilder.setContactId(ByteStringUtils.walaDecodeToByteString(contact.getContactID()));
                builder.addContacts(contactBuilder.build());
            }
        } else {
            AppLog.tagApp().detailWarning("Null ContactMessage");
        }

        return builder.build();
    }
}
