/*
 * Searches for nearby contacts filtered by gender, age range, distance and active time, and keeps
 * the location bounds the server returns. buildRequest maps the filter fields into a
 * ListNearbyContacts request. processReply hides the progress indicator first. On a valid reply it
 * stores any lower and upper bounds in preferences under location_lower and location_upper, builds
 * fresh Contact objects from the results, and posts them as an UpdateNearbyListEvent. Results are
 * neither looked up in nor written to the database, and every branch ends by posting a
 * SnackBarEvent.
 */
package vn.briveren.ott.operation.contact;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.AppPrefManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.ContactList;
import vn.briveren.ott.pubsub.event.UpdateNearbyListEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.SnackBarEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

/**
 * This operation requests nearby contacts matching the given gender and age filters.
 */
public class ListNearbyContactsOperation extends TCPOperation {
    
    /**
     * Gender filter code: the value 2 is rewritten to 4 when the request is built, and every other
     * value is sent unchanged.
     */
    private int genger;
    private int minAge;
    private int maxAge;
    private boolean distance = false;
    private boolean activeTime = false;
    private boolean more = false;

    /** Constructor. */
    public ListNearbyContactsOperation(int genger, int minAge, int maxAge, boolean activeTime, boolean distance) {
        super(206, CommContact.ListNearbyContacts.iD);
        this.genger = genger;
        this.minAge = minAge;
        this.maxAge = maxAge;
        this.activeTime = activeTime;
        this.distance = distance;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: ListNearbyContacts " + distance + " / " + activeTime);
        CommContact.ListNearbyContacts.Request.Builder builder = CommContact.ListNearbyContacts.Request.newBuilder();
        // gender 2 is sent to the server as 4
        if (genger != 2)
            builder.setGender(genger);
        else
            builder.setGender(4);

        builder.setMinAge(minAge);
        builder.setMaxAge(maxAge);
        builder.setDistance(distance);
        builder.setActiveTime(activeTime);
        if (more) {
            String uper = AppPrefManager.getInstance().getString("location_upper");
            builder.setUpper(ByteStringUtils.walaDecodeToByteString(uper));

            String lower = AppPrefManager.getInstance().getString("location_lower");
            builder.setLower(ByteStringUtils.walaDecodeToByteString(lower));
        }

        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().d("Process reply: ListNearbyContacts");

        // This is posted before any check, so the progress indicator is hidden on failure replies
        // as well.
        AppBusManager.getInstance().post(new HideProgressEvent());

        SnackBarEvent snackBarEvent;
        //noinspection Duplicates
        if (!reply.hasType()) {
            snackBarEvent = new SnackBarEvent(R.string.system_error);
            AppLog.tagApp().detailError("ListNearbyContacts has not type");

        } else if (reply.getType() != 0) {
            AppLog.tagApp().detailError("ListNearbyContacts type: " + reply.getType());
            snackBarEvent = new SnackBarEvent(-7505);

        } else if (!reply.hasExtension(CommContact.ListNearbyContacts.iD)) {
            AppLog.tagApp().detailError("ListNearbyContacts has not Extension");
            snackBarEvent = new SnackBarEvent(R.string.system_error);

        } else {
            CommContact.ListNearbyContacts.Reply rep = reply.getExtension(CommContact.ListNearbyContacts.iD);

            // Each bound is saved only if the reply carries it, so a reply without it leaves the
            // previously stored value in place. It is saved in its walaEncode string form, because
            // preferences hold strings.
            if (rep.hasLower()) {
                String encodedLower = ByteStringUtils.walaEncode(rep.getLower());
                AppPrefManager.getInstance().setString("location_lower", encodedLower);
            }
            if (rep.hasUpper()) {
                String encodedUpper = ByteStringUtils.walaEncode(rep.getUpper());
                AppPrefManager.getInstance().setString("location_upper", encodedUpper);
            }

            // The map is created even when the reply has no contacts, so an empty result still
            // posts an event with an empty map.
            Map<String, Contact> listDiscover = new HashMap<>();
            if (rep.getContactsCount() > 0) {

                for (int i = 0; i < rep.getContactsCount(); i++) {
                    CommModel.Contact contactDataProtobuf = rep.getContacts(i);
                    // Each result becomes a new Contact with no database lookup, so no stored
                    // local fields are merged into it.
                    Contact contact = new Contact(contactDataProtobuf.getContactId());
                    ContactList.copy(contact, rep.getContacts(i));
                    // A duplicate id in the reply overwrites the earlier entry.
                    listDiscover.put(contact.getId(), contact);
                }

            }

            AppBusManager.getInstance().post(new UpdateNearbyListEvent(listDiscover));

            snackBarEvent = new SnackBarEvent(-7505);
        }

        AppBusManager.getInstance().post(snackBarEvent);
    }
}
