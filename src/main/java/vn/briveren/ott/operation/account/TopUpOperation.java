/*
 * Sends a top-up request, carrying either card details or a price with a one-time code, and
 * reports the result through the event bus. Callers set the type in the constructor, then call
 * setCard and/or setPrice before the request is built, because buildRequest reads those fields
 * only at build time. On success processReply posts a TopUpEvent with the balance and amount. In
 * every case it posts a SnackBarEvent whose string id is chosen from the reply type.
 */
package vn.briveren.ott.operation.account;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommAccount;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.pubsub.event.TopUpEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.SnackBarEvent;

public class TopUpOperation extends TCPOperation {
    private int type = -7505;
    private String serial = null;
    private String pin = null;
    private String otp;
    /**
     * price doubles as a flag: until setPrice stores another value, neither price nor otp is put
     * into the request.
     */
    private long price = -7505;

    public TopUpOperation(int type) {
        super(243, CommAccount.Topup.iD);
        this.type = type;
    }

    /**
     * serial and pin must both be non-null for either to be sent; setCard("123", null) leaves the
     * card out of the request entirely.
     */
    public void setCard(String serial, String pin) {
        this.serial = serial;
        this.pin = pin;
    }

    /**
     * otp must be non-null here, because buildRequest passes it to a generated protobuf setter,
     * which throws NullPointerException on a null string.
     */
    public void setPrice(long price, String otp) {
        this.price = price;
        this.otp = otp;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().d("Build Request: Topup " + type);

        // Only types 0 and 1 produce a request; any other value makes buildRequest return null
        // without building anything.
        if (type != 0
                && type != 1) {
            return null;
        }

        CommAccount.Topup.Request.Builder request = CommAccount.Topup.Request.newBuilder();
        request.setType(type);

        if (price != -7505) {
            request.setPrice(price);
            request.setOtp(otp);
        }

        if (serial != null && pin != null) {
            request.setPin(pin);
            request.setSerial(serial);
        }
        return request.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        int errorId = R.string.system_error;

        if (!reply.hasType()) {
            AppLog.tagApp().detailError("Topup has not type");
        } else if (reply.getType() == 0) {
            if (!reply.hasExtension(CommAccount.Topup.iD)) {
                AppLog.tagApp().detailError("Topup has not Extension");
            } else {
                CommAccount.Topup.Reply item = reply.getExtension(CommAccount.Topup.iD);

                if (item == null) {
                    AppLog.tagApp().detailError("CommAccount.Topup.Reply null");
                } else {
                    AppLog.tagApp().d("Process reply: Topup");
                    AppBusManager.getInstance().post(new TopUpEvent(item.getBalance(), item.getAmount()));

                    errorId = -7505;
                }
            }
        } else {
            // Non-zero reply codes are matched one by one; a code that is not listed, such as 7,
            // keeps the system_error string.
            AppLog.tagApp().detailError("Topup type: " + reply.getType());
            if (reply.getType() == 301) { // Card da su dung
                errorId = R.string.used_card;
            } else if (reply.getType() == 304) { // So serial the cao khong ton tai
                errorId = R.string.invalid_serial;
            } else if (reply.getType() == 305) { // Thong tin the khong chinh xac
                errorId = R.string.invalid_card;
            } else if (reply.getType() == 303) { // The nap chua duoc kich hoat
                errorId = R.string.inactivated_card;
            } else if (reply.getType() == 302) { // The nap het han
                errorId = R.string.expired_card;
            } else if (reply.getType() == 201) {
                errorId = R.string.account_not_found;
            } else if (reply.getType() == 4) {
                errorId = R.string.tel_not_exists_passcode;
            } else if (reply.getType() == 5) {
                errorId = R.string.otp_not_match_value;
            } else if (reply.getType() == 6) {
                errorId = R.string.otp_expired_value;
            } else if (reply.getType() == 1) {
                errorId = R.string.vt_error;
            } else if (reply.getType() == 202) {
                errorId = R.string.enough_money;
            }
        }

        SnackBarEvent evt = new SnackBarEvent(errorId);
        AppBusManager.getInstance().post(evt);
    }

    @Override
    public void timeOut() {
        if (type != 0) {
            super.timeOut();
        }
    }
}
