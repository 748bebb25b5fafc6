/*
 * Applies a server profile push to the current user's profile, or raises an account-removed
 * dialog, depending on the message's type field. For type 1 it copies each field the profile model
 * has set onto the session's Profile and leaves unset fields as they were. It then posts an
 * UpdateProfileViewEvent and asks SessionManager to save. For type 2 it posts a
 * NotificationDialogErrorEvent with the account_deleted string, and any other type does nothing.
 */
package vn.briveren.ott.operation.receive;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.Profile;
import vn.briveren.ott.pubsub.event.UpdateProfileViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.NotificationDialogErrorEvent;

public class ReceiveProfileOperation extends ReceiveOperation {

    public ReceiveProfileOperation(byte[] bytes) {
        super(bytes, CommProfile.ReceiveProfile.rECEIVEPROFILE);
    }

    @Override
    public <T> T execute() {
        if (!getReceive().hasExtension(CommProfile.ReceiveProfile.rECEIVEPROFILE)) {
            AppLog.tagApp().d("ReceiveProfile had no extension");
            return null;
        }
        CommProfile.ReceiveProfile receiveProfile = getReceive().getExtension(CommProfile.ReceiveProfile.rECEIVEPROFILE);
        AppLog.tagApp().d("Extension ReceiveProfile: " + receiveProfile.getType());
        // Type 1: profile update, type 2: account kicked out
        if (receiveProfile.getType() == 1) {
            CommModel.Profile profileModel = receiveProfile.getProfile();
            Profile profileObject;
            // If the session or its profile is missing, a fresh Profile is filled instead; that
            // object is not attached to the session here.
            if (SessionManager.getInstance() != null && SessionManager.getInstance().getProfile() != null) {
                profileObject = SessionManager.getInstance().getProfile();
            } else {
                AppLog.tagApp().detailWarning("something not good!!!");
                profileObject = new Profile();
            }

            if (profileModel.hasMood()) {
                profileObject.setMood(profileModel.getMood());
            }

            if (profileModel.hasAvatar()) {
                // Avatar and cover come in as paths and are stored as full URLs: the session's
                // image base URL, a slash, then the path, so base X and path p give "X/p". This
                // line and the cover line read the session directly, so they need SessionManager
                // and its session to exist whenever either field is set.
                profileObject.setAvatar(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + profileModel.getAvatar());
            }
            if (profileModel.hasCover()) {
                profileObject.setCover(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + profileModel.getCover());
            }
            if (profileModel.hasName()) {
                profileObject.setName(profileModel.getName());
            }

            if (profileModel.hasDob()) {
                profileObject.setDob(profileModel.getDob());
            }
            if (profileModel.hasGender()) {
                // Gender codes map 0 to MALE, 1 to FEMALE, and 2 or any other value to OTHERS, so
                // an unexpected code such as 7 still gives OTHERS.
                switch (profileModel.getGender()) {
                    case 0:
                        profileObject.setGender(Contact.Gender.MALE);
                        break;
                    case 1:
                        profileObject.setGender(Contact.Gender.FEMALE);
                        break;
                    case 2:
                        profileObject.setGender(Contact.Gender.OTHERS);
                        break;
                    default:
                        profileObject.setGender(Contact.Gender.OTHERS);
                        break;
                }
            }
            AppBusManager.instance().post(new UpdateProfileViewEvent(profileObject));
            // Saving is skipped when there is no SessionManager, but the view event above has
            // already been posted either way.
            if (SessionManager.getInstance() != null) {
                SessionManager.getInstance().saveToDb();
            }
        } else if (receiveProfile.getType() == 2) {
            AppLog.tagApp().e("KICK_OUT ACCOUNT");

            // This branch only posts a dialog event; it does not clear the session or any local
            // data itself.
            NotificationDialogErrorEvent dialog = new NotificationDialogErrorEvent(R.string.account_deleted);
            AppBusManager.instance().post(dialog);
        }
        return null;
    }
}
