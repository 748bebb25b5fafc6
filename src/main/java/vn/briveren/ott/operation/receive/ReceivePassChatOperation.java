/*
 * Applies a pushed change to the user's chat password. Types 0 and 1 store the received password
 * on the profile. Type 2 clears it and reloads the contact list through ListContactListOperation,
 * and other types change nothing. In every case the profile is then saved, and a
 * SettingPasswordEvent carries the received password and type to listeners.
 */
package vn.briveren.ott.operation.receive;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.core.operation.ReceiveOperation;
import vn.briveren.ott.core.protobuf.comm.CommChat;
import vn.briveren.ott.operation.contact.ListContactListOperation;
import vn.briveren.ott.pubsub.event.SettingPasswordEvent;
import vn.jalvaro.core.move.component.AppBusManager;

public class ReceivePassChatOperation extends ReceiveOperation {

    public ReceivePassChatOperation(byte[] data) {
        super(data, CommChat.ReceivePassChat.rECEIVEPASSCHAT);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T execute() {
        AppLog.tagApp().detailInfo("ReceivePassChat");

        if (!getReceive().hasExtension(CommChat.ReceivePassChat.rECEIVEPASSCHAT)) {
            AppLog.tagApp().detailError("CommChat.ReceivePassChat had no ReceivePassChat");
            return null;
        }

        CommChat.ReceivePassChat receivePassChat = getReceive().getExtension(CommChat.ReceivePassChat.rECEIVEPASSCHAT);

        switch (receivePassChat.getType()) {
            case 0:
                SessionManager.getInstance().getProfile().setPassChat(receivePassChat.getPass());
                break;

            case 1: // set password
                SessionManager.getInstance().getProfile().setPassChat(receivePassChat.getPass());
                break;

            case 2: // unset password
                // Clearing sets an empty string rather than null. The event below still carries
                // the pass field from the message, not the cleared value.
                SessionManager.getInstance().getProfile().setPassChat("");

                new ListContactListOperation().fire();

                break;

            default:
                break;
        }

        // This save also runs for unknown types, writing the profile back unchanged.
        SessionManager.getInstance().saveToDb();

        AppBusManager.getInstance().post(new SettingPasswordEvent(receivePassChat.getPass(), receivePassChat.getType()));
        return null;
    }
}
