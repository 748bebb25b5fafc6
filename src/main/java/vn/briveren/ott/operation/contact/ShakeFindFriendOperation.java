/*
 * Sends the current coordinates for a shake-to-find-friends search and shows the matches in the
 * nearby list. buildRequest puts lat and lng into the request's lat and lon fields. processReply
 * checks the reply type and extension, builds new Contact objects from the returned contacts, and
 * posts them as an UpdateNearbyListEvent, the same event the nearby search posts. Nothing is read
 * from or written to the database, and a ToastEvent is posted at the end of every branch.
 */
package vn.briveren.ott.operation.contact;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.ContactList;
import vn.briveren.ott.pubsub.event.UpdateNearbyListEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;

/**
 * This operation sends the current position to find friends by shaking.
 */
public class ShakeFindFriendOperation extends TCPOperation {

    private double lat;
    private double lng;

    /** Constructor. */
    public ShakeFindFriendOperation(double lat, double lng) {
        super(212, CommContact.ShakeFindFriend.iD);
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: ShakeFindFriend");
        CommContact.ShakeFindFriend.Request.Builder builder = CommContact.ShakeFindFriend.Request.newBuilder();
        builder.setLat(lat);
        // The request field is named lon, while this class stores the value as lng.
        builder.setLon(lng);
        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().d("Process reply: ShakeFindFriend");

        ToastEvent toastEvent;
        if (!reply.hasType()) {
            toastEvent = new ToastEvent(R.string.system_error);
            AppLog.tagApp().detailError("ShakeFindFriend has not type");

        } else if (reply.getType() != 0) {
            AppLog.tagApp().detailError("ShakeFindFriend type: " + reply.getType());
            // Every nonzero reply type shows the generic system error; unlike the other operations
            // here, no value other than system_error is posted for a nonzero type.
            toastEvent = new ToastEvent(R.string.system_error);

        } else if (!reply.hasExtension(CommContact.ShakeFindFriend.iD)) {
            AppLog.tagApp().detailError("ShakeFindFriend has not Extension");
            toastEvent = new ToastEvent(R.string.system_error);

        } else {
            CommContact.ShakeFindFriend.Reply rep = reply.getExtension(CommContact.ShakeFindFriend.iD);

            AppLog.tagApp().e("ShakeFindFriend: " + rep.getContactsCount());

            // An empty result still posts an event, with an empty map; if the reply repeats an id,
            // the last contact is kept.
            Map<String, Contact> listDiscover = new HashMap<>();
            if (rep.getContactsCount() > 0) {

                for (int i = 0; i < rep.getContactsCount(); i++) {
                    CommModel.Contact contactDataProtobuf = rep.getContacts(i);
                    Contact contact = new Contact(contactDataProtobuf.getContactId());
                    ContactList.copy(contact, rep.getContacts(i));
                    listDiscover.put(contact.getId(), contact);
                }

            }

            AppBusManager.getInstance().post(new UpdateNearbyListEvent(listDiscover));

            toastEvent = new ToastEvent(-7505);
        }

        AppBusManager.getInstance().post(toastEvent);
    }
}
