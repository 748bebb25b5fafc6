/*
 * Turns a pushed new-call notice into a ReceiveNewCall model and hands it to the SIP service.
 * execute only unwraps the extension, and the static process method does the work, so already
 * parsed messages can also be passed to it directly. process requires type, time, call id and
 * caller id. It maps the numeric type onto CommModel.Call.Type and copies whichever optional
 * caller and endpoint fields are present. It then resets the outgoing-call keys in the "sip_pref"
 * preferences, stores the call's string form under receive_new_call, and starts SipService.
 */
package vn.briveren.ott.operation.receive;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommCall;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.call.ReceiveNewCall;
import vn.briveren.ott.provider.PreferenceProvider;
import vn.briveren.ott.sip.service.SipService;
import vn.jalvaro.core.move.component.ContextManager;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public class ReceiveNewCallOperation extends ReceiveOperation {

    public ReceiveNewCallOperation(byte[] data) {
        super(data, CommCall.ReceiveNewCall.nEWCALL);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T execute() {
        if (!getReceive().hasExtension(CommCall.ReceiveNewCall.nEWCALL)) {
            AppLog.tagApp().detailError("ReceiveNewCall had no extension");
            return null;
        }

        CommCall.ReceiveNewCall receiveNewCall = getReceive().getExtension(CommCall.ReceiveNewCall.nEWCALL);
        process(receiveNewCall);
        return null;
    }

    /**
     * Null input is accepted and treated like a message with missing fields: it is logged and
     * nothing else happens.
     */
    public static void process(CommCall.ReceiveNewCall receiveNewCall) {
        if (receiveNewCall != null && receiveNewCall.hasType() && receiveNewCall.hasTime() && receiveNewCall.hasCallId() && receiveNewCall.hasCallerId()) {
            ReceiveNewCall newCall = new ReceiveNewCall(receiveNewCall.getCallId());
            AppLog.tagApp().e("PUSHCALL receiveNewCallModel.getCallId(): " + ByteStringUtils.walaEncode(receiveNewCall.getCallId()));
            // Codes 0 to 3 map to A2A, A2P, P2A and GROUP. Any other value leaves newCall's type
            // unset without an error.
            switch (receiveNewCall.getType()) {
                case 0:
                    newCall.setType(CommModel.Call.Type.A2A);
                    break;

                case 1:
                    newCall.setType(CommModel.Call.Type.A2P);
                    break;

                case 2:
                    newCall.setType(CommModel.Call.Type.P2A);
                    break;

                case 3:
                    newCall.setType(CommModel.Call.Type.GROUP);
                    break;
            }
            newCall.setTime(receiveNewCall.getTime());
            newCall.setCallerId(ByteStringUtils.walaEncode(receiveNewCall.getCallerId()));

            if (receiveNewCall.hasCallerName()) {
                newCall.setCallerName(receiveNewCall.getCallerName());
            }

            if (receiveNewCall.hasCallerAvatar()) {
                newCall.setCallerAvatar(receiveNewCall.getCallerAvatar());
            }
            // Caller name, avatar, port and host are copied only when present. A missing caller
            // tel is the only absence that is logged.
            if (receiveNewCall.hasCallerTel()) {
                newCall.setCallerTel(receiveNewCall.getCallerTel());
            } else {
                AppLog.tagApp().detailWarning("caller tel is optional - so fake UI some case not good");
            }
            if (receiveNewCall.hasPort()) {
                newCall.setPort(receiveNewCall.getPort());
            }
            if (receiveNewCall.hasHost()) {
                newCall.setHost(receiveNewCall.getHost());
            }

            // Without a context nothing is written and the service is not started, so the incoming
            // call is dropped after logging.
            if (ContextManager.getInstance() == null) {
                AppLog.tagApp().detailError("ContextManager.getInstance() null");
            } else {
                PreferenceProvider sipPreference = PreferenceProvider.getInstance(ContextManager.getInstance().getContext(), "sip_pref");
                // make_call and make_call_reply are cleared and calling is set false before
                // storing this call, so the preferences hold only the incoming call's data.
                sipPreference.setRKString("make_call", "");
                sipPreference.setRKString("make_call_reply", "");
                sipPreference.setRKString("receive_new_call", newCall.toString());
                sipPreference.setRKBoolean("calling", false);
                SipService.startSipService(ContextManager.getInstance().getContext());
            }
        } else {
            AppLog.tagApp().detailError("receive new call miss something");
        }
    }
}
