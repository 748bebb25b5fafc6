/*
 * Uploads a new avatar image as a multipart HTTP request for operation 110 and, on success,
 * updates the stored profile's avatar URL. buildRequest reads the current profile and session ids
 * from SessionManager, so a logged-in profile and session must already exist. Those ids go as form
 * params, and the raw user id goes in the protobuf body. On a type 0 reply with the extension, the
 * local file is deleted and the avatar is set to the session's image base URL joined with the
 * returned name. The state is then saved and profile views are told to refresh.
 */
package vn.briveren.ott.operation.profile;

import java.io.File;
import java.util.HashMap;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.operation.HTTPMultipartFileOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.pubsub.event.UpdateProfileViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.SnackBarEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;
import vn.jalvaro.core.move.utilities.FileUtilis;
import vn.jalvaro.core.move.utilities.StringUtils;

public class ChangeAvatarOperation extends HTTPMultipartFileOperation {
    /**
     * Same path as the file handed to the superclass for upload, kept so it can be deleted once
     * the server confirms.
     */
    private File filePath;

    public ChangeAvatarOperation(String fileAvatarPath) {
        super(110, CommProfile.ChangeAvatar.iD, new File(fileAvatarPath));
        this.filePath = new File(fileAvatarPath);
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().detailDebug("Build Request ChangeAvatar");
        CommProfile.ChangeAvatar.Request.Builder builder = CommProfile.ChangeAvatar.Request.newBuilder();
        // uid and sid travel as form params encoded with uuidEncode, while the body carries the
        // user id passed through walaDecodeToByteString.
        String uid = StringUtils.uuidEncode(SessionManager.getInstance().getProfile().getId());
        String sid = StringUtils.uuidEncode(SessionManager.getInstance().getSession().getId());
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("sid", sid);
        setParams(params);
        builder.setUserId(ByteStringUtils.walaDecodeToByteString(SessionManager.getInstance().getProfile().getId()));
        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().detailDebug("Process Reply ChangeAvatar");

        //default string
        int stringID = R.string.system_error;

        //check has type
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("ChangeAvatar has not type");
        } else {
            //check type ok
            if (reply.getType() != 0) {
                // A nonzero type only logs. No specific message is chosen, so the system error
                // toast follows and the local file is kept.
                AppLog.tagApp().detailError("ChangeAvatar type: " + reply.getType());
            } else {
                if (!reply.hasExtension(CommProfile.ChangeAvatar.iD)) {
                    AppLog.tagApp().detailError("ChangeAvatar has not Extension");
                } else {
                    AppLog.tagApp().detailInfo("ChangeAvatar done");
                    CommProfile.ChangeAvatar.Reply response = reply.getExtension(CommProfile.ChangeAvatar.iD);
                    //delete file upload
                    FileUtilis.deleteFile(filePath);
                    //update avatar
                    SessionManager.getInstance().getProfile().setAvatar(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + response.getAvatar());

                    //save session manager
                    SessionManager.getInstance().saveToDb();

                    // Profile views receive the updated profile. A success snack bar is posted in
                    // addition to the toast below.
                    AppBusManager.instance().post(new UpdateProfileViewEvent(SessionManager.getInstance().getProfile()));
                    AppBusManager.instance().post(new SnackBarEvent(R.string.profile_change_avatar_success));

                    stringID = -7505;
                }
            }
        }

        // On success the toast carries -7505 alongside the snack bar; on every failure it carries
        // the system error string.
        ToastEvent toastEvent = new ToastEvent(stringID);
        AppBusManager.getInstance().post(toastEvent);
    }
}
