/*
 * Sends a subscribe or cancel request for one service and turns the server's reply into UI events.
 * buildRequest encodes the chosen action and the service id. processReply always posts a
 * HideProgressEvent first. On success it also posts a SubscriptionEvent with the decoded syntax
 * and the receiver number, and it always ends by posting a SnackBarEvent whose string id depends
 * on the reply type. The fields are set once in the constructor and only read afterwards.
 */
package vn.briveren.ott.operation.account;

import java.net.URLDecoder;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.pubsub.event.SubscriptionEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.SnackBarEvent;

public class SubscriptionOperation extends TCPOperation {
    private int serviceId = -7505;
    private Type type;

    /**
     * type must be non-null, because buildRequest calls type.name() while logging and that throws
     * NullPointerException on null.
     */
    public SubscriptionOperation(Type type, int serviceId) {
        super(242, CommAccount.Subscribe.iD);
        this.type = type;
        this.serviceId = serviceId;
    }

    public enum Type {
        REGIS,
        CANCEL;

        private Type() {
        }
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build request: Subscribe "
                + type.name() + " / "  + serviceId);
        CommAccount.Subscribe.Request.Builder request = CommAccount.Subscribe.Request.newBuilder();
        request.setServiceId(serviceId);
        // REGIS is sent as 1 and CANCEL as 2; since the enum has only these two constants, one
        // branch always applies for a non-null type.
        if (type == Type.REGIS) {
            request.setType(1);
        } else if (type == Type.CANCEL) {
            request.setType(2);
        }
        return request.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppBusManager.getInstance().post(new HideProgressEvent());

        int errorId = R.string.system_error;

        if (!reply.hasType()) {
            AppLog.tagApp().detailError("Subscribe has not type");
        } else if (reply.getType() == 0) {
            if (!reply.hasExtension(CommAccount.Subscribe.iD)) {
                AppLog.tagApp().e("Subscribe has not Extension");
            } else {
                CommAccount.Subscribe.Reply item = reply.getExtension(CommAccount.Subscribe.iD);

                // Optional fields that are missing fall back to defaults: false for the flag, an
                // empty syntax, and a fixed receiver number.
                boolean isVinaPhone = item.hasIsVinaphone() ? item.getIsVinaphone() : false;
                String syntax = "";
                if (item.hasSyntax()) {
                    syntax = item.getSyntax();
                }
                String receiverNumber = "9779";
                if (item.hasReceiverNumber()) {
                    receiverNumber = item.getReceiverNumber();
                }
                AppLog.tagApp().d("Process reply: Subscribe syntax = " + syntax);
                // URLDecoder turns percent escapes and '+' into characters, so "A%20B+C" becomes
                // "A B C". If decoding fails, the stack trace is printed and the undecoded syntax
                // is still posted.
                try {
                    syntax = URLDecoder.decode(syntax, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppBusManager.getInstance().post(new SubscriptionEvent(type, isVinaPhone, receiverNumber, syntax));

                errorId = -7505;
            }
        } else if (reply.getType() == 1) {
            AppLog.tagApp().d("Process reply: Subscribe type:" + reply.getType());
            errorId = R.string.subscription_error_money;
        } else if (reply.getType() == 2) {
            AppLog.tagApp().d("Process reply: Subscribe type:" + reply.getType());
            errorId = R.string.subscription_error_server;
        } else {
            AppLog.tagApp().d("Process reply: Subscribe type:" + reply.getType());
            // Any other reply code is mapped to a string id by the inherited replyGeneralErrorType
            // helper.
            errorId = replyGeneralErrorType(reply.getType());
        }

        SnackBarEvent evt = new SnackBarEvent(errorId);
        AppBusManager.getInstance().post(evt);
    }
}
