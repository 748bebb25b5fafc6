/*
 * Base for TCP request/reply operations, where one instance serves both directions depending on
 * whether reply bytes are set. With no data, execute registers the operation with TCPManager,
 * wraps the buildRequest payload with the protocol and unique ID, and posts it as a
 * TcpRequestEvent. After setData, execute parses the bytes as CommModel.Reply with this
 * operation's extension, passes the result to processReply, then refreshes contact active times
 * from any presences. timeOut posts a timeout event and retries.
 */
package vn.briveren.ott.core.operation;

import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.Converter;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.pubsub.event.UpdateActiveTimeEvent;
import vn.briveren.ott.pubsub.event.UpdateContactListViewEvent;
import vn.jalvaro.core.move.CoreLog;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.component.TCPManager;
import vn.jalvaro.core.move.component.pubsub.event.InternetConnectionStateEvent;
import vn.jalvaro.core.move.component.pubsub.event.TcpRequestEvent;
import vn.jalvaro.core.move.component.pubsub.event.TcpRequestTimeoutEvent;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;

public abstract class TCPOperation extends ProtobufBaseOperation {

    /**
     * Reply bytes. Null selects the send path in execute and non-null selects the parse path. Only
     * setData changes it, so the same instance must receive its reply bytes before a later execute
     * call handles the reply.
     */
    private byte[] data = null;
    private int size;

    public TCPOperation(int protocol, GeneratedMessage.GeneratedExtension generatedExtension) {
        super(protocol, generatedExtension, 0);
    }

    public TCPOperation(int protocol, GeneratedMessage.GeneratedExtension generatedExtension, int size) {
        super(protocol, generatedExtension, size);
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public <T> T execute() {
        if (data == null) {

            // ĐƯA OPERATION VÀO DANH SÁCH OPERATION CHỜ REPLY
            TCPManager.getInstance().add(this);

            // ĐƯA REQUEST LÊN SERVER
            TcpRequestEvent event = new TcpRequestEvent();
            // These are the same unique ID and protocol passed to Converter.protobufEncode below
            // and reported again by timeOut.
            event.setMessageId(getUniqueID());
            event.setMessageType(getProtocol());

            // BUILD REQUEST MODEL
            byte[] requestModel = buildRequest();


            // ĐÓNG GÓI REQUEST
            byte[] rawData = Converter.protobufEncode(requestModel, getProtocol(), getUniqueID());

            event.setData(rawData);


            // When stop is set the request is not posted, although the operation was already added
            // to TCPManager above.
            if (!stop) {
                AppBusManager.instance().post(event);
            }

        } else {

            CommModel.Reply replyModel = null;
            try {
                // A fresh registry holding only this operation's extension is built for each
                // parse. Without it, protobuf keeps that extension's fields as unknown fields.
                ExtensionRegistry registry = ExtensionRegistry.newInstance();
                registry.add(getGeneratedExtension());
                replyModel = CommModel.Reply.parseFrom(data, registry);
            } catch (InvalidProtocolBufferException e) {
                // Malformed bytes end the call with null, so processReply and the presence updates
                // are skipped.
                CoreLog.tagCore().detailError("parse data error " + e.toString());
                return null;
            }

            if (replyModel == null) {
                CoreLog.tagCore().detailError("replyModel null - error");
                return null;
            }

            // xu ly reply ==> model de insert db ra local
            if (!stop) {
                // processReply and the CONNECTED event depend on stop, but the presence updates
                // below run even when stop is set.
                processReply(replyModel);
                AppBusManager.getInstance().post(new InternetConnectionStateEvent(InternetConnectionStateEvent.CONNECTED));
            }

            /*
            * cấp nhật TRẠNG THÁI của contact
            * */
            if (replyModel.getPresencesCount() > 0) {
                // Keyed by contact id, so a user listed twice keeps only its last update.
                // Presences for users not found locally are skipped.
                Map<String, Contact> map = new HashMap<String, Contact>();
                for (int i = 0; i < replyModel.getPresencesCount(); i++) {
                    CommModel.Presence presence = replyModel.getPresences(i);
                    Contact contact = SqlDatabaseManager.getInstance().getContact(ByteStringUtils.walaEncode(presence.getUserId()));
                    if (contact != null) {
                        contact.setActiveTime(presence.getActiveTime());
                        SqlDatabaseManager.getInstance().insertContact(contact);
                        map.put(contact.getId(), contact);

                        AppBusManager.getInstance().post(new UpdateActiveTimeEvent(ByteStringUtils.walaEncode(presence.getUserId()), presence.getActiveTime()));
                    }
                }

                // One list-view event is posted for the whole batch, and only if at least one
                // contact changed.
                if (map.size() > 0) {
                    AppBusManager.instance().post(new UpdateContactListViewEvent(map));
                }
            }

            return null;
        }

        return null;
    }

    /**
     * The timeout event is suppressed when stopped, but retry is called in either case.
     */
    public void timeOut() {
        if (!stop) {
            AppBusManager.instance().post(new TcpRequestTimeoutEvent(getUniqueID(), getProtocol()));
        }

        CoreLog.tagCore().detailDebug("tcp time out: UniqueID == " + getUniqueID() + " Protocol == " + getProtocol());

        retry();
    }

    @Override
    public void maximumRetry() {
        CoreLog.tagCore().detailWarning();
        // Only hides the progress indicator after logging; no timeout or reply event is sent from
        // here.
        AppBusManager.instance().post(new HideProgressEvent());
    }

    /**
     * Supplies the payload bytes that execute wraps with the protocol and unique ID before
     * sending.
     */
    public abstract byte[] buildRequest();

    /**
     * Receives the parsed reply before presence handling, and runs only when stop is not set.
     */
    public abstract void processReply(CommModel.Reply replyModel);
}
