/*
 * Starts an outgoing call over TCP, aimed either at a callee id or at a phone number, with a call
 * type and an optional workspace code. buildRequest turns these into a MakeCall request.
 * processReply maps a failed reply to a string resource; on success it stores the call details in
 * the "sip_pref" preferences and posts keep-alive and call-out events. buildRequest strips the
 * leading '+' from tel before processReply reuses it, and a snackbar event follows every reply.
 */
package vn.briveren.ott.operation.call;

import android.text.TextUtils;

import com.google.protobuf.ByteString;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommCall;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.call.MakeCallReply;
import vn.briveren.ott.provider.PreferenceProvider;
import vn.briveren.ott.pubsub.event.CallOutEvent;
import vn.briveren.ott.pubsub.event.KeepCallAliveEvent;
import vn.briveren.ott.pubsub.event.MakeCallErrorEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.component.ContextManager;
import vn.jalvaro.core.move.model.event.SnackBarEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;
import vn.jalvaro.core.move.utilities.StringUtils;

public class MakeCallOperation extends TCPOperation {

	/**
	 * Each constructor sets only one of tel and calleeId; the other stays null and is skipped when
	 * the request is built.
	 */
	private String tel = null;
	private CommModel.Call.Type type = null;
    private String workspaceCode = null;
    private ByteString calleeId = null;
	public MakeCallOperation(CommModel.Call.Type type, ByteString calleeId, String workspaceCode) {
		super(270, CommCall.MakeCall.iD);

		this.type = type;
        this.calleeId = calleeId;
        this.workspaceCode = workspaceCode;
	}
	public MakeCallOperation(CommModel.Call.Type type, String tel, String workspaceCode) {
		super(270, CommCall.MakeCall.iD);

		this.type = type;
		this.tel = tel;
        this.workspaceCode = workspaceCode;
	}

	@Override
	public byte[] buildRequest() {
		AppLog.tagApp().detailDebug("Make call Request");
		CommCall.MakeCall.Request.Builder build = CommCall.MakeCall.Request.newBuilder();

		// Without a type, no request is built and null is returned. The type maps to wire numbers
		// A2A 0, A2P 1, P2A 2 and GROUP 3, and any other value leaves the type unset.
		if (type != null) {
			if (type == CommModel.Call.Type.A2A) {
				build.setType(0);
			} else if (type == CommModel.Call.Type.A2P) {
				build.setType(1);
			} else if (type == CommModel.Call.Type.P2A) {
				build.setType(2);
			}else if (type == CommModel.Call.Type.GROUP) {
                build.setType(3);
            }
            // A null or empty workspace code is left out of the request.
            if(workspaceCode != null && !TextUtils.isEmpty(workspaceCode)){
                build.setWorkspaceCode(workspaceCode);
                AppLog.tagApp().detailDebug("Make call Request workspaceCode: " + workspaceCode);
            }
            if(calleeId != null)
            {
                build.setCalleeId(calleeId);
            }
			// The stored number loses its leading '+', also for the later call-out event
			if (tel != null && tel.startsWith("+"))
			{
				tel = tel.substring(1);
			}
			// For example, "+123" becomes "123" above and is sent, while a lone "+" becomes empty
			// and no tel is sent.
			if (!StringUtils.isEmpty(tel)) {
				build.setTel(tel);
			}
		} else {
			AppLog.tagApp().detailError("CommCall.MakeCall miss type param");
			return null;
		}

		return build.build().toByteArray();
	}

	@Override
	public void processReply(CommModel.Reply reply) {
		AppLog.tagApp().detailDebug("Process CommCall.MakeCall reply: " + reply.getType());
		// resid starts at -7505, the value that skips the error event below; every failure branch
		// replaces it with a string resource.
		int resid = -7505;
		if (!reply.hasType()) {
			AppLog.tagApp().detailError("Process CommCall.MakeCall has not type");
			resid = R.string.system_error;
		} else if (reply.getType() != 0) {
			AppLog.tagApp().detailError("Process CommCall.MakeCall type: " + reply.getType());
			// Reply types 1 to 6 map to specific messages. Any other non-zero type falls to -7505,
			// so it posts only the snackbar and no error event.
			switch (reply.getType()) {
				case 1:
					resid = R.string.calleeBusy;
					break;

				case 2:
					resid = R.string.callerBusy;
					break;

				case 3:
					resid = R.string.callTypeInvalid;
					break;

				case 4:
					resid = R.string.calleeInvalid;
					break;

				case 5:
					resid = R.string.telInvalid;
					break;

				case 6:
					resid = R.string.telNotExist;
					break;

				default:
					resid = -7505;
					break;
			}
		} else if (!reply.hasExtension(CommCall.MakeCall.iD)) {
			AppLog.tagApp().detailError("CommCall.MakeCall has not Extension");
			resid = R.string.system_error;
		} else {
			AppLog.tagApp().detailInfo("CommCall.MakeCall done");
			CommCall.MakeCall.Reply rep = reply.getExtension(CommCall.MakeCall.iD);

			// A reply without a call id is treated as a system error even though the extension is
			// present.
			if (!rep.hasCallId()) {
				AppLog.tagApp().detailError("CommCall.MakeCall has not call id");
				resid = R.string.system_error;
			} else {
				MakeCallReply reply_data = new MakeCallReply(rep.getCallId());
				rep.getCallId();

				if (rep.hasHost()) {
					reply_data.setHost(rep.getHost());
				}

				if (rep.hasPort()) {
					reply_data.setPort(rep.getPort());
				}

				if (rep.hasCalleeId()) {
					reply_data.setCalleeId(ByteStringUtils.walaEncode(rep.getCalleeId()));
				}

				if (rep.hasCalleeName()) {
					reply_data.setCalleeName(rep.getCalleeName());
				}

				if (rep.hasCalleeAvatar()) {
					reply_data.setCalleeAvatar(rep.getCalleeAvatar());
				}

				if (rep.hasCalleeTel()) {
					reply_data.setCalleeTel(rep.getCalleeTel());
				}

				// Without a ContextManager, nothing is stored and no call events are posted, yet
				// resid stays -7505, so no error event follows either.
				if (ContextManager.getInstance() == null) {
					AppLog.tagApp().detailError("ContextManager.getInstance() null");
				} else {
					PreferenceProvider prefer = PreferenceProvider.getInstance(ContextManager.getInstance().getContext(), "sip_pref");
					// Clears the pending make_call and receive_new_call entries, stores the reply
					// in its string form and sets calling to false before the keep-alive event is
					// posted.
					prefer.setRKString("make_call", "");
					prefer.setRKString("make_call_reply", reply_data.toString());
					prefer.setRKString("receive_new_call", "");
					prefer.setRKBoolean("calling", false);

					AppBusManager.instance().post(new KeepCallAliveEvent(rep.getCallId()));

					// Only A2P calls post a call-out event, and it carries tel as buildRequest
					// left it, without its leading '+'.
					if (type == CommModel.Call.Type.A2P) {
						AppLog.tagApp().detailWarning("call out");
						AppBusManager.instance().post(new CallOutEvent(tel));
					}
				}
			}
		}

		if (resid != -7505) {
			// Call event
			MakeCallErrorEvent event = new MakeCallErrorEvent(resid);
			AppBusManager.instance().post(event);

		}
		// Snackbar event
		SnackBarEvent toast = new SnackBarEvent(resid);
		// Posted on every path, including success, where it carries -7505.
		AppBusManager.instance().post(toast);

	}

}
