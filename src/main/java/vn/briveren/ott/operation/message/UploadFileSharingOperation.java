/*
 * Uploads a file over a multipart HTTP request and shares it as one message into a list of chats,
 * with a caption. buildRequest reads the current profile and session ids, hands them to the base
 * class as uid and sid parameters, then encodes the message and its sender into a ShareFile
 * request body. processReply turns the server's Reply into toast events on the app bus. timeOut
 * marks the message as failed, saves it and refreshes its view.
 */
package vn.briveren.ott.operation.message;

import com.google.protobuf.ByteString;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.core.operation.HTTPMultipartFileOperation;
import vn.briveren.ott.core.protobuf.comm.CommMessage;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.pubsub.event.UpdateMessageViewEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.utilities.ByteStringUtils;
import vn.jalvaro.core.move.utilities.StringUtils;

public class UploadFileSharingOperation extends HTTPMultipartFileOperation {

    private ArrayList<Chat> listChat = new ArrayList<>();
    private String caption = "";
    private Message message;
    private File filePath;

    public UploadFileSharingOperation(Message message, String filePath, ArrayList<Chat> listChat,
										  String caption) {
		// The base class receives a fixed numeric code, the ShareFile extension id that
		// processReply later looks for, and the file to upload; filePath holds a second File for
		// the same path, used only for logging.
		super(188, CommMessage.ShareFile.iD, new File(filePath));
        this.message = message;
        this.filePath = new File(filePath);
        this.listChat = listChat;
        this.caption = caption;
    }

	@Override
	public byte[] buildRequest() {
		AppLog.tagApp().detailDebug("ShareFile Build Request UploadFile");
		AppLog.tagApp().detailDebug("ShareFile Build Request UploadFile FilePath: " + filePath);

		CommMessage.ShareFile.Request.Builder requestB = CommMessage.ShareFile.Request.newBuilder();
		// Both ids are read fresh on each build, so getProfile() and getSession() must be non-null
		// when the request is built.
		String uid = (StringUtils.uuidEncode(SessionManager.getInstance().getProfile().getId()));
		String sid = (StringUtils.uuidEncode(SessionManager.getInstance().getSession().getId()));

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("sid", sid);

		setParams(params);

		CommModel.Message.Builder b = CommModel.Message.newBuilder();

		// The local id travels as the UTF-8 text of its string form, e.g. an id of 42 becomes the
		// bytes of "42", while chat and member ids go through walaDecodeToByteString.
		b.setMessageId(ByteString.copyFromUtf8(String.valueOf(message.getId())));
        b.setType(16);
		b.setChatId(ByteStringUtils.walaDecodeToByteString(message.getChatId()));
		b.setTime(message.getTime());

		CommModel.Member.Builder m = CommModel.Member.newBuilder();
		m.setMemberId(ByteStringUtils.walaDecodeToByteString(message.getSender().getId()));
		// A null name is sent as "", as protobuf string setters reject null; the avatar must be non-null.
		m.setName(message.getSender().getName() == null ? "" : message.getSender().getName());
		m.setAvatar(message.getSender().getAvatar());
		b.setSender(m.build());
		b.setSmsout(0);
		b.setState(0);
		b.setData(message.getDataWithByteString());

		requestB.setMessage(b.build());
		// Each target chat adds one id in list order; an empty list sends none, and a null list
		// makes the loop throw.
		for (Chat chat : listChat) {
		    requestB.addChatIds(ByteStringUtils.walaDecodeToByteString(chat.getId()));
        }
        // caption must be non-null, as the protobuf setter rejects null.
        requestB.setCaption(caption);
		return requestB.build().toByteArray();
	}

	@Override
	public void processReply(CommModel.Reply r) {
		int messageType = 0;
		AppLog.tagApp().detailDebug("ShareFile Process Reply ShareFile");
		// The checks run in order: a missing type, a non-zero type, then a missing ShareFile
		// extension each give the system_error toast.
		if (!r.hasType()) {
			AppLog.tagApp().detailError("ShareFile has not type");
			messageType = R.string.system_error;
		} else if (r.getType() != 0) {
			AppLog.tagApp().detailError("ShareFile type: " + r.getType());
			messageType = R.string.system_error;
		} else if (!r.hasExtension(CommMessage.ShareFile.iD)) {
			AppLog.tagApp().detailError("ShareFile has not Extension");
			messageType = R.string.system_error;
		} else {
			AppLog.tagApp().detailInfo("ShareFile done");
            CommMessage.ShareFile.Reply reply = r.getExtension(CommMessage.ShareFile.iD);
            // On success two toasts are posted: the share-success string here, then the shared one
            // below carrying -7505.
            ToastEvent successEvent = new ToastEvent(R.string.str_share_file_success);
            AppBusManager.getInstance().post(successEvent);
            messageType = -7505;
		}

		ToastEvent event = new ToastEvent(messageType);
		AppBusManager.getInstance().post(event);
	}

	@Override
	public void timeOut() {
        message.setStatus(Message.Status.MSG_SEND_ERROR);
        SqlDatabaseManager.getInstance().insertMessage(message);
        AppBusManager.getInstance().post(new UpdateMessageViewEvent(message.getId(), message));
	}
}
