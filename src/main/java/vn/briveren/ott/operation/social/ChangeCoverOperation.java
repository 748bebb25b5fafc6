/*
 * Uploads a new profile cover image as a multipart HTTP request. The constructor hands the file to
 * the base operation, and buildRequest adds the current user and session ids as params plus a
 * ChangeCover request body. When the reply is type 0 with the ChangeCover extension, processReply
 * deletes the local file, stores the new cover URL on the profile, saves it, and posts profile,
 * snackbar and toast events. buildRequest needs a profile and a session already held by
 * SessionManager.
 */
package vn.briveren.ott.operation.social;

import java.io.File;
import java.util.HashMap;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.operation.HTTPMultipartFileOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommSocial;
import vn.briveren.ott.pubsub.event.UpdateProfileViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.SnackBarEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;
import vn.jalvaro.core.move.utilities.FileUtilis;
import vn.jalvaro.core.move.utilities.StringUtils;

public class ChangeCoverOperation extends HTTPMultipartFileOperation {

    /**
     * The same file given to the base class, kept so it can be deleted once the server accepts the
     * upload.
     */
    private File path;
    public ChangeCoverOperation(String path) {
        super(319, CommSocial.ChangeCover.iD, new File(path));
        this.path = new File(path);
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().detailDebug("Build Request ChangeCover");
        CommSocial.ChangeCover.Request.Builder builder = CommSocial.ChangeCover.Request.newBuilder();
        String uid = StringUtils.uuidEncode(SessionManager.getInstance().getProfile().getId());
        String sid = StringUtils.uuidEncode(SessionManager.getInstance().getSession().getId());
        // The ids go to setParams as uuid-encoded strings, while the request body carries the
        // profile id as bytes from walaDecodeToByteString.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("sid", sid);
        setParams(params);
        builder.setUserId(ByteStringUtils.walaDecodeToByteString(SessionManager.getInstance().getProfile().getId()));
        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().detailDebug("Process Reply ChangeCover");
        int toastMessageResId = R.string.system_error;
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("ChangeCover has not type");
        } else if (reply.getType() != 0) {
            AppLog.tagApp().detailError("ChangeCover type: " + reply.getType());
        } else if (!reply.hasExtension(CommSocial.ChangeCover.iD)) {
            AppLog.tagApp().detailError("ChangeCover has not Extension");
        } else {
            AppLog.tagApp().detailInfo("ChangeCover done");
            CommSocial.ChangeCover.Reply extension = reply.getExtension(CommSocial.ChangeCover.iD);
            // The local image is removed only on success; a failed upload leaves it in place.
            FileUtilis.deleteFile(path);
            // The cover is the session's image base URL, a slash, and the name from the reply; for
            // example, a base of img and a reply cover of c1 gives img/c1.
            SessionManager.getInstance().getProfile().setCover(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" +extension.getCover());
            SessionManager.getInstance().saveToDb();
            AppBusManager.instance().post(new UpdateProfileViewEvent(SessionManager.getInstance().getProfile()));
            AppBusManager.instance().post(new SnackBarEvent(R.string.profile_change_corver_success));
            // Success replaces system_error with -7505, and the toast below is posted on every
            // path with whichever id is left.
            toastMessageResId = -7505;
        }
        ToastEvent toast = new ToastEvent(toastMessageResId);
        AppBusManager.getInstance().post(toast);
    }
}
