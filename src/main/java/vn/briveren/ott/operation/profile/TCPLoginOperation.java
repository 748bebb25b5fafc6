/*
 * Logs an existing session in over the TCP channel and copies the server's session and profile
 * data into SessionManager. buildRequest reads the stored user and session ids; if either is empty
 * or fails to decode it clears the token and session and returns null instead of request bytes.
 * processReply rejects a reply without a type, with a nonzero type, without the extension, or
 * lacking session or profile, by posting a NotificationDialogErrorEvent. Otherwise it updates
 * image URL, clock offset, profile fields, SIP account, active call and a preference flag, then
 * saves, marks the session Online and lists chats.
 */
package vn.briveren.ott.operation.profile;

import android.text.TextUtils;

import com.google.protobuf.ByteString;

import java.util.Date;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.AppPrefManager;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommProfile;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.operation.receive.ReceiveNewCallOperation;
import vn.briveren.ott.provider.PreferenceProvider;
import vn.briveren.ott.pubsub.event.UpdateProfileViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.component.ContextManager;
import vn.jalvaro.core.move.model.event.NotificationDialogErrorEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;
import vn.jalvaro.core.move.utilities.StringUtils;

public class TCPLoginOperation extends TCPOperation {
	public TCPLoginOperation() {
		super(103, CommProfile.Login.iD);
	}

	@Override
	public byte[] buildRequest() {
		AppLog.tagApp().d("Build request: Login TCP");
		CommProfile.Login.Request.Builder builder =
				CommProfile.Login.Request.newBuilder();
		// Both ids come from stored state, so SessionManager must already hold a profile and a
		// session before this operation is built.
		String userId = SessionManager.getInstance().getProfile().getId();
		String sessionId = SessionManager.getInstance().getSession().getId();
		// An empty id means the stored session cannot be used; the token and session are cleared
		// so the stale values are not sent, and null is returned in place of request bytes.
		if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(sessionId)) {
			SessionManager.getInstance().cleanToken();
			SessionManager.getInstance().clean();
			AppLog.tagApp().detailError("Invalid session, need to re-login");
			return null;
		}
		ByteString userId_bytes = ByteStringUtils.walaDecodeToByteString(userId);
		ByteString sessionId_bytes = ByteStringUtils.walaDecodeToByteString(sessionId);
		// A null from the decoder is handled like a missing id, with the same clean-up and null
		// return.
		if (userId_bytes == null || sessionId_bytes == null) {
			SessionManager.getInstance().cleanToken();
			SessionManager.getInstance().clean();
			AppLog.tagApp().detailError("Invalid session, some id not good, need to re-login");
			return null;
		}
		builder.setUserId(userId_bytes);
		builder.setSessionId(sessionId_bytes);
		return builder.build().toByteArray();
	}

	@Override
	public void processReply(CommModel.Reply reply) {
		AppLog.tagApp().d("Process reply: Login TCP");
		if (!reply.hasType()) {
			AppLog.tagApp().detailError("Login has not type");
			postNotificationDialog(R.string.system_error);
			return;
		} else if (reply.getType() != 0) {
			// co loi xay ra
			AppLog.tagApp().detailError("Login type: " + reply.getType());
			postNotificationDialog(R.string.system_error);
			return;
		} else if (!reply.hasExtension(CommProfile.Login.iD)) {
			AppLog.tagApp().detailError("Login has not Extension");
			postNotificationDialog(R.string.system_error);
			return;
		}
		final CommProfile.Login.Reply result = reply.getExtension(CommProfile.Login.iD);
		if (result == null) {
			AppLog.tagApp().detailError("CommProfile.Login.Reply null - CommModel.Reply get extension null");
			postNotificationDialog(R.string.system_error);
			return;
		}
		// Both parts are required; a reply with only one of them falls through to the error at the
		// end of the method.
		if (result.hasSession() && result.hasProfile()) {
			// Captured once, before the updates, so the offset below compares this moment on the
			// client with the reply's server time.
			Date dateClient = new Date();
			CommModel.Session session = result.getSession();
			// Stored first because the avatar and cover URLs below are built from this base.
			if (session.hasImageBaseUrl()) {
				SessionManager.getInstance().getSession().setImageBaseUrl(session.getImageBaseUrl());
			}
			if (result.hasServerTime()) {
				// With both values in the same unit, a client time of 1000500 and a server time of
				// 1000000 give a diff of 500, meaning the client is ahead by 500.
				long time = dateClient.getTime() - result.getServerTime();
				SessionManager.getInstance().getSession().setDiffTime(time);
			}
			// The stored profile id is checked again here; an empty id aborts with general_error
			// after the image URL and diff time have already been written.
			if (TextUtils.isEmpty(SessionManager.getInstance().getProfile().getId())) {
				AppLog.tagApp().detailError("Error update profile");
				postNotificationDialog(R.string.general_error);
				return;
			}
			// Each profile field is copied only when the reply has it, so absent fields keep their
			// stored values, except avatar and cover, which are reset to an empty string.
			if (result.getProfile().hasName()) {
				SessionManager.getInstance().getProfile().setName(result.getProfile().getName());
			}
			if (result.getProfile().hasTel()) {
				SessionManager.getInstance().getProfile().setTel(result.getProfile().getTel());
			}
			if (result.getProfile().hasAvatar()) {
				// Joins base and relative path with one slash, e.g. base B and avatar p become
				// B/p; a missing base URL would give the string "null/p".
				SessionManager.getInstance().getProfile().setAvatar(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + result.getProfile().getAvatar());
			} else {
				SessionManager.getInstance().getProfile().setAvatar("");
			}
			if (result.getProfile().hasCover()) {
				SessionManager.getInstance().getProfile().setCover(SessionManager.getInstance().getSession().getImageBaseUrl() + "/" + result.getProfile().getCover());
			} else {
				SessionManager.getInstance().getProfile().setCover("");
			}
			if (result.getProfile().hasMood()) {
				SessionManager.getInstance().getProfile().setMood(result.getProfile().getMood());
			}
			if (result.getProfile().hasAddress()) {
				SessionManager.getInstance().getProfile().setAddress(result.getProfile().getAddress());
			}
			if (result.getProfile().hasDob()) {
				SessionManager.getInstance().getProfile().setDob(result.getProfile().getDob());
			}
			if (result.getProfile().hasVnum()) {
				SessionManager.getInstance().getProfile().setVnum(result.getProfile().getVnum());
			}
			if (result.getProfile().hasPassChat()) {
				SessionManager.getInstance().getProfile().setPassChat(result.getProfile().getPassChat());
			}
			if (result.getProfile().hasRelationship()) {
				SessionManager.getInstance().getProfile().setRelationship(result.getProfile().getRelationship());
			}
			if (result.getProfile().hasGender()) {
				// 0 maps to MALE and 1 to FEMALE; 2 and every other value map to OTHERS.
				switch (result.getProfile().getGender()) {
					case 0:
						SessionManager.getInstance().getProfile().setGender(Contact.Gender.MALE);
						break;
					case 1:
						SessionManager.getInstance().getProfile().setGender(Contact.Gender.FEMALE);
						break;
					case 2:
						SessionManager.getInstance().getProfile().setGender(Contact.Gender.OTHERS);
						break;
					default:
						SessionManager.getInstance().getProfile().setGender(Contact.Gender.OTHERS);
						break;
				}
			}
			//update them sip name sip password vao db
			String name = result.hasSipUserName() ? result.getSipUserName() : null;
			// As with name above, each absent SIP field is passed on as null rather than
			// protobuf's empty default.
			String domain = result.hasSipDomain() ? result.getSipDomain() : null;
			String password = result.hasSipPassword() ? result.getSipPassword() : null;
			String proxy = result.hasSipProxy() ? result.getSipProxy() : null;

			// Read only for the log line below; it does not affect what is stored.
			String user_id = PreferenceProvider.getInstance(ContextManager.getInstance().getContext(), "sip_pref").getRKString("sip_uid");

			AppLog.tagApp()
					.detailWarning("name " + name + " domain " + domain + " proxy " + proxy + " user id " + SessionManager.getInstance().getProfile().getId() + " another user id " + user_id);

			// The SIP account is written only when the database manager instance exists; otherwise
			// these SIP values are not stored.
			if (SqlDatabaseManager.getInstance() != null) {
				SqlDatabaseManager.getInstance().insertOrUpdateSipAccount(name, password, domain, proxy);
			}
			//xu ly call neu co active call
			if (result.hasActiveCall()) {
				ReceiveNewCallOperation.process(result.getActiveCall());
			}
			// The flag is written only when the reply carries it, so an absent field leaves the
			// earlier preference value unchanged.
			if(result.hasIsVinaphone()){
				AppPrefManager.getInstance().setIsVinaphone(result.getIsVinaphone());
			}


			// Listeners get the updated profile first, then it is persisted, the state becomes
			// Online, and only after that are chat lists requested.
			AppBusManager.instance().post(new UpdateProfileViewEvent(SessionManager.getInstance().getProfile()));
			SessionManager.getInstance().saveToDb();
			SessionManager.getInstance().setState(SessionManager.State.Online);
			AppLog.tagApp().detailWarning("TCP LOGIN SUCCESS: " + SessionManager.getInstance().getProfile().getName());
			ChatManager.getInstance().listChatList();
			return;
		}
		AppLog.tagApp().detailError("CommProfile.Login.Reply miss something");
		postNotificationDialog(R.string.system_error);
	}

	/**
	 * Every failure in processReply goes through here, with system_error or, for the empty profile
	 * id, general_error.
	 */
	private void postNotificationDialog(int error) {
		NotificationDialogErrorEvent event = new NotificationDialogErrorEvent(error);
		AppBusManager.getInstance().post(event);
	}
}
