/*
 * Reports the user's coordinates to the server and keeps the key the server hands back in
 * preferences under key_location. buildRequest sends latitude and longitude, and includes the
 * stored key only once one exists, so a call made before any key has been stored goes out without
 * one. processReply requires the reply to carry a key. When it does, the key is saved for the next
 * request and an UpdateLocationEvent is posted; otherwise a system-error snackbar is shown. A
 * SnackBarEvent is posted at the end of every branch.
 */
package vn.briveren.ott.operation.contact;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.AppPrefManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommContact;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.pubsub.event.UpdateLocationEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.SnackBarEvent;

/**
 * This operation sends the user's location and stores the key returned by the server.
 */
public class UpdateLocationOperation extends TCPOperation {

    private double longitude;
    private double lattitude;

    /** Constructor. */
    public UpdateLocationOperation(double lattitude, double longitude) {
        super(208, CommContact.UpdateLocation.iD);
        this.lattitude = lattitude;
        this.longitude = longitude;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: UpdateLocation");
        CommContact.UpdateLocation.Request.Builder builder = CommContact.UpdateLocation.Request.newBuilder();
        builder.setLatitude(lattitude);
        builder.setLongitude(longitude);

        // The hasKey check means the key is set only when a value has been stored, never from
        // getString on an absent entry.
        if (AppPrefManager.getInstance().hasKey("key_location")) {
            builder.setKey(AppPrefManager.getInstance().getString("key_location"));
        }

        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().d("Process reply: UpdateLocation");

        SnackBarEvent snackBarEvent;
        //noinspection Duplicates
        if (!reply.hasType()) {
            snackBarEvent = new SnackBarEvent(R.string.system_error);
            AppLog.tagApp().detailError("UpdateLocation has not type");

        } else if (reply.getType() != 0) {
            AppLog.tagApp().detailError("UpdateLocation type: " + reply.getType());
            snackBarEvent = new SnackBarEvent(-7505);

        } else if (!reply.hasExtension(CommContact.UpdateLocation.iD)) {
            AppLog.tagApp().detailError("UpdateLocation has not Extension");
            snackBarEvent = new SnackBarEvent(R.string.system_error);

        } else {
            CommContact.UpdateLocation.Reply rep = reply.getExtension(CommContact.UpdateLocation.iD);
            // A reply that passes the type and extension checks but has no key is still treated as
            // a failure, and the previously stored key stays in place.
            if (!rep.hasKey()) {
                AppLog.tagApp().detailError("UpdateLocation miss required parameter");
                snackBarEvent = new SnackBarEvent(R.string.system_error);

            } else {

                AppPrefManager.getInstance().setString("key_location", rep.getKey());
                AppBusManager.getInstance().post(new UpdateLocationEvent());
                snackBarEvent = new SnackBarEvent(-7505);
            }
        }

        AppBusManager.getInstance().post(snackBarEvent);
    }
}
