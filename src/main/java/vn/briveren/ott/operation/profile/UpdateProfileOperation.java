/*
 * Sends the user's edited profile to the server and applies the server's reply to the signed-in
 * session. buildRequest turns the local Profile into a protobuf UpdateProfile request, sending
 * only the fields that hold a value. processReply either maps a failure code to a string resource
 * or merges the returned profile into the session profile. On success the merged profile is stored
 * in SessionManager, saved as JSON in app preferences and posted on the event bus so profile views
 * can redraw. processReply ends by posting a SnackBarEvent on every path, so the user always sees
 * some message.
 */
package vn.briveren.ott.operation.profile;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.AppPrefManager;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.Profile;
import vn.briveren.ott.pubsub.event.UpdateProfileViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.SnackBarEvent;
import vn.jalvaro.core.move.utilities.StringUtils;

/**
 * TCP operation for a single profile update, built around the profile passed to the constructor.
 */
public class UpdateProfileOperation extends TCPOperation {

    /**
     * Edited profile to send; only buildRequest reads it, and a null value makes that method
     * return an empty request.
     */
    private Profile localModelProfile = null;

    public UpdateProfileOperation(Profile localModelProfile) {
        // Passes a fixed operation code and the UpdateProfile extension id to TCPOperation;
        // processReply reads the reply extension with the same id.
        super(106, CommProfile.UpdateProfile.iD);

        this.localModelProfile = localModelProfile;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().detailDebug("build request");

        // With no profile there is nothing to encode, so an empty byte array is returned rather
        // than a request holding an empty Profile.
        if (localModelProfile == null) {
            AppLog.tagApp().detailError("profile is null");
            return new byte[0];
        }

        // Each text field below is copied only when non-empty, so a blank local value is left
        // unset in the request instead of being sent as an empty string.
        CommModel.Profile.Builder profileBuilder = CommModel.Profile.newBuilder();
        if (!StringUtils.isEmpty(localModelProfile.getName())) {
            profileBuilder.setName(localModelProfile.getName());
        }
        if (!StringUtils.isEmpty(localModelProfile.getMood())) {
            profileBuilder.setMood(localModelProfile.getMood());
        }
        if (!StringUtils.isEmpty(localModelProfile.getTel())) {
            profileBuilder.setTel(localModelProfile.getTel());
        }
        if (!StringUtils.isEmpty(localModelProfile.getAddress())) {
            profileBuilder.setAddress(localModelProfile.getAddress());
        }
        if (!StringUtils.isEmpty(localModelProfile.getDescription())) {
            profileBuilder.setProfileDescription(localModelProfile.getDescription());
        }
        if (!StringUtils.isEmpty(localModelProfile.getVnum())) {
            profileBuilder.setVnum(localModelProfile.getVnum());
        }
        // -7505 marks an unset date of birth
        if (localModelProfile.getDob() != -7505L) {
            profileBuilder.setDob(localModelProfile.getDob());
        }
        // Gender is encoded as 0 for MALE, 1 for FEMALE and 2 for OTHERS; any other value,
        // including null, leaves gender unset.
        if (localModelProfile.getGender() == Contact.Gender.MALE) {
            profileBuilder.setGender(0);
        } else if (localModelProfile.getGender() == Contact.Gender.FEMALE) {
            profileBuilder.setGender(1);
        } else if (localModelProfile.getGender() == Contact.Gender.OTHERS) {
            profileBuilder.setGender(2);
        }
        // Relationship has no emptiness check and is always set, whatever value the local profile
        // holds.
        profileBuilder.setRelationship(localModelProfile.getRelationship());

        CommProfile.UpdateProfile.Request.Builder builder = CommProfile.UpdateProfile.Request.newBuilder();
        builder.setProfile(profileBuilder);

        // Example: a profile with only name "An" and gender FEMALE yields a request whose Profile
        // has name "An", gender 1 and the relationship value.
        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().detailDebug("process reply");

        // Starts as system_error, which stays the message when the type is missing, when a nonzero
        // type has no case below, or when a success reply lacks its extension.
        int message = R.string.system_error;
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("UpdateProfile has not type");
        } else if (reply.getType() != 0) {
            AppLog.tagApp().detailError("UpdateProfile type: " + reply.getType());

            // Codes 1 to 5 and 1000 to 1007 each pick their own string resource; for example type
            // 4 selects dob_invalid, while an unlisted code such as 6 keeps system_error.
            switch (reply.getType()) {
                case 1:
                    message = R.string.name_invalid_value;
                    break;

                case 2:
                    message = R.string.email_invalid;
                    break;

                case 3:
                    message = R.string.gender_invalid;
                    break;

                case 4:
                    message = R.string.dob_invalid;
                    break;

                case 5:
                    message = R.string.relative_invalid;
                    break;

                case 1000:
                    message = R.string.request_invalid;
                    break;

                case 1001:
                    message = R.string.session_invalid;
                    break;

                case 1002:
                    message = R.string.session_expire;
                    break;

                case 1003:
                    message = R.string.size_limited;
                    break;

                case 1004:
                    message = R.string.database_error;
                    break;

                case 1005:
                    message = R.string.no_changed;
                    break;

                case 1006:
                    message = R.string.netword_error;
                    break;

                case 1007:
                    message = R.string.data_error;
                    break;
            }

        } else {
            // Type 0 means success, but the payload is still checked; without the extension only
            // system_error is shown.
            if (!reply.hasExtension(CommProfile.UpdateProfile.iD))
                AppLog.tagApp().detailError("UpdateProfile has not Extension");
            else {
                CommProfile.UpdateProfile.Reply updateProfileReply = reply.getExtension(CommProfile.UpdateProfile.iD);
                if (updateProfileReply == null)
                    AppLog.tagApp().detailError("CommProfile.UpdateProfile.Reply null");
                else {
                    AppLog.tagApp().detailInfo("UpdateProfile OK");
                    // Profile returned by the server; only the fields it marks present are copied
                    // over, so fields it omits keep the session profile's current values.
                    CommModel.Profile profile = updateProfileReply.getProfile();

                    // Falls back to a fresh Profile when no session profile exists, so the reply
                    // can still be merged, saved and posted.
                    Profile sessionProfile;
                    if (SessionManager.getInstance() != null &&
                            SessionManager.getInstance().getProfile() != null) {
                         sessionProfile = SessionManager.getInstance().getProfile();
                    } else {
                        AppLog.tagApp().detailWarning("something not good!!!");
                        sessionProfile = new Profile();
                    }

                    if (profile.hasName()) {
                        sessionProfile.setName(profile.getName());
                    }

                    if (profile.hasAvatar()) {
                        // Avatar and cover arrive as bare names and are joined to the session's
                        // image base URL with a slash; for base B and avatar "a1" the stored value
                        // is "B/a1".
                        sessionProfile.setAvatar(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + profile.getAvatar());
                    }

                    if (profile.hasCover()) {
                        sessionProfile.setCover(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + profile.getCover());
                    }

                    if (profile.hasMood()) {
                        sessionProfile.setMood(profile.getMood());
                    }

                    if (profile.hasTel()) {
                        sessionProfile.setTel(profile.getTel());
                    }

                    if (profile.hasAddress()) {
                        sessionProfile.setAddress(profile.getAddress());
                    }

                    if (profile.hasProfileDescription()) {
                        sessionProfile.setDescription(profile.getProfileDescription());
                    }

                    if (profile.hasVnum()) {
                        sessionProfile.setVnum(profile.getVnum());
                    }

                    if (profile.hasDob()) {
                        sessionProfile.setDob(profile.getDob());
                    }

                    if (profile.hasRelationship()) {
                        sessionProfile.setRelationship(profile.getRelationship());
                    }

                    // Gender is read only when present, so an absent field keeps its current
                    // value. Unknown codes become OTHERS, unlike the request side, which leaves
                    // them unset.
                    if (profile.hasGender()) switch (profile.getGender()) {
                        case 0:
                             sessionProfile.setGender(Contact.Gender.MALE);
                            break;

                        case 1:
                            sessionProfile.setGender(Contact.Gender.FEMALE);
                            break;

                        case 2:
                             sessionProfile.setGender(Contact.Gender.OTHERS);
                            break;

                        default:
                             sessionProfile.setGender(Contact.Gender.OTHERS);
                            break;
                    }

                    // The merged profile becomes the session profile only when SessionManager
                    // exists; it is saved under the "profile" preference key and posted either
                    // way.
                    if (SessionManager.getInstance() != null) {
                        SessionManager.getInstance().setProfile(sessionProfile);
                    }

                    AppPrefManager.getInstance().setString("profile", sessionProfile.toJson());

                    AppBusManager.instance().post(new UpdateProfileViewEvent(sessionProfile));
                    // Success posts its own snackbar here, and the final post below still runs, so
                    // this path posts two SnackBarEvents.
                    AppBusManager.instance().post(new SnackBarEvent(R.string.updateProfileSuccess));

                    // Replaces system_error so the final event on the success path does not carry
                    // the error string.
                    message = -7505;
                }
            }
        }

        // Reached on every path through the method, so each reply, good or bad, ends with one
        // SnackBarEvent carrying the chosen message.
        SnackBarEvent tokenExpiredEvent = new SnackBarEvent(message);
        AppBusManager.instance().post(tokenExpiredEvent);
    }
}
