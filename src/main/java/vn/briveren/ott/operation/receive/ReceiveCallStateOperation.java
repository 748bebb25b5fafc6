/*
 * Turns a server call-state push into event-bus events that drive the call screens. A busy SIP
 * code is checked first and raises CalleeBusyEvent on its own. The numeric state type then picks
 * one event, and callee acceptance also stores the callee's session id in the sip_pref
 * preferences. Messages missing a type or call id stop after the busy check.
 */
package vn.briveren.ott.operation.receive;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.Constants;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommCall;
import vn.briveren.ott.provider.PreferenceProvider;
import vn.briveren.ott.pubsub.event.CallEndEvent;
import vn.briveren.ott.pubsub.event.CallTimeOutEvent;
import vn.briveren.ott.pubsub.event.CalleeAcceptedEvent;
import vn.briveren.ott.pubsub.event.CalleeBusyEvent;
import vn.briveren.ott.pubsub.event.CalleeRejectedEvent;
import vn.briveren.ott.pubsub.event.CallerCanceledEvent;
import vn.briveren.ott.pubsub.event.OtherCalleeAcceptedEvent;
import vn.briveren.ott.pubsub.event.OtherCalleeRejectedEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.component.ContextManager;
import vn.jalvaro.core.move.model.event.SnackBarEvent;

public class ReceiveCallStateOperation extends ReceiveOperation {

    public ReceiveCallStateOperation(byte[] receiveCommMess) {
        super(receiveCommMess, CommCall.ReceiveCallState.cALLSTATE);
    }

    @Override
    public <T> T execute() {
        if (!getReceive().hasExtension(CommCall.ReceiveCallState.cALLSTATE))
            AppLog.tagApp().detailError("ReceiveCallState had no extension");
        else {
            CommCall.ReceiveCallState receiveCallSate = getReceive().getExtension(CommCall.ReceiveCallState.cALLSTATE);

            // This check runs before the required-field check, so a busy code posts
            // CalleeBusyEvent even when the message then fails for lacking a type or call id.
            if (receiveCallSate.hasSipcode()) {
                // SIP 486: busy here
                if (receiveCallSate.getSipcode() == Constants.CallCode.CALLEE_BUSY) {
                    CalleeBusyEvent calleeBusyEvent = new CalleeBusyEvent();
                    AppBusManager.instance().post(calleeBusyEvent);
                }
            }

            // Type and call id are required for every state, although only the accepted case uses
            // the call id.
            if (!receiveCallSate.hasType() || !receiveCallSate.hasCallId()) {
                AppLog.tagApp().detailError("receive call state miss something");
                return null;
            } else {
                AppLog.tagApp().detailError("ReceiveCallStateOperation: " + receiveCallSate.getType());

                switch (receiveCallSate.getType()) {
                    case 3: // callee accepted
                        // Acceptance needs the callee's session id; without it, or without a
                        // ContextManager, no preference is written and no CalleeAcceptedEvent is
                        // posted.
                        if (!receiveCallSate.hasCalleeSessionId())
                            AppLog.tagApp().detailError("receiveCallState CALLEE_ACCEPTED_VALUE has not CalleeSessionId");
                        else {
                            if(ContextManager.getInstance() == null)
                                AppLog.tagApp().detailError("ContextManager.getInstance() null");
                            else {
                                PreferenceProvider preference = PreferenceProvider.getInstance(ContextManager.getInstance().getContext(), "sip_pref");
                                // Preferences are written before the event is posted, so they
                                // already hold the new session id and a cleared receive_new_call
                                // when CalleeAcceptedEvent goes out.
                                preference.setRKString("call_session_id", receiveCallSate.getCalleeSessionId());
                                preference.setRKString("receive_new_call", "");

                                CalleeAcceptedEvent calleeAcceptedEvent = new CalleeAcceptedEvent(receiveCallSate.getCallId());
                                AppBusManager.instance().post(calleeAcceptedEvent);
                            }
                        }
                        break;

                    case 4: // callee rejected
                        // Rejection by the callee, like rejection by another callee below, shows
                        // the calleeBusy message as well as posting its own event.
                        AppBusManager.getInstance().post(new SnackBarEvent(R.string.calleeBusy));
                        AppBusManager.instance().post(new CalleeRejectedEvent());
                        break;

                    case 5: // other callee accepted
                        AppBusManager.instance().post(new OtherCalleeAcceptedEvent());
                        break;

                    case 6: // other callee rejected
                        AppBusManager.getInstance().post(new SnackBarEvent(R.string.calleeBusy));
                        AppBusManager.instance().post(new OtherCalleeRejectedEvent());
                        break;

                    case 7: // caller canceled
                        AppBusManager.instance().post(new CallerCanceledEvent());
                        break;

                    case 1: // call end
                        AppBusManager.instance().post(new CallEndEvent());
                        break;

                    // Type 8 only logs a warning and posts nothing.
                    case 8:
                        AppLog.tagApp().detailWarning();
                        break;

                    case 2: // call timeout
                        AppBusManager.instance().post(new CallTimeOutEvent());
                        break;

                    // Unknown types are logged with their value and otherwise ignored.
                    default:
                        AppLog.tagApp().detailError("type == " + receiveCallSate.getType());
                        break;

                }
            }
        }
        // Returns null on every path.
        return null;
    }
}
