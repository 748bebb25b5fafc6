/*
 * Sends a file into the currently open chat. It builds a file payload and an outgoing message
 * marked as sending, stores both and refreshes the message and chat views, then copies the file
 * into the app's chat file directory and stores the message again with the new local path. Finally
 * it hands the message to UploadFileOperation and fires it. The chat comes from ChatManager and
 * the sender from the SessionManager profile, so both must be available before execute runs, and
 * execute returns null on every path.
 */
package vn.briveren.ott.operation.message;

import android.content.Context;

import java.io.File;
import java.util.Date;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.ChatManager;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.component.SqlDatabaseManager;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.Member;
import vn.briveren.ott.model.Profile;
import vn.briveren.ott.model.messsage.FileMessage;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateMessageViewEvent;
import vn.briveren.ott.utils.ChatUtils;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.operation.BaseOperation;
import vn.jalvaro.core.move.utilities.FileUtilis;

/**
 * Operation Send file message
 */

public class PushFileOperation extends BaseOperation {
    private Context context = null;
    private String filePath = null;
    private String fileName = "";
    private FileMessage.Type type;
    private long size = 0;

    /**
     * The size and name are stored in the payload as given; they are not read from the file.
     */
    public PushFileOperation(Context ctx, String path, String filename, FileMessage.Type type, long size) {
        context = ctx;
        filePath = path;
        this.type = type;
        this.size = size;
        fileName = filename;
    }

    @Override
    public <T> T execute() {

        // The chat is read first and used without a check, so a chat must be open in ChatManager.
        final Chat chat = ChatManager.getInstance().getChat();

        final File fileRoot = new File(filePath);

        // A missing source file ends the operation quietly: nothing is stored, posted or uploaded.
        if (!fileRoot.exists()) {
            return null;
        }

        AppLog.tagApp().e("Before type: " + fileRoot.getName());
        AppLog.tagApp().e("Before size: " + FileUtilis.fileSize(fileRoot.length(), false));


        String name = fileRoot.getName();

        final FileMessage fileMessage = new FileMessage();

        /*-- name --*/
        fileMessage.setName(fileName);
        /*-- size of file --*/
        fileMessage.setSize(size);
        /*-- File type --*/
        fileMessage.setType(type);

        // Before the upload the URL holds the local source path, and the MIME type is left empty.
        fileMessage.setUrl(filePath);
        fileMessage.setMimeType("");
        /*-- Internal data --*/
        fileMessage.setLocalPath(filePath);
        fileMessage.setLocal(true);

        AppLog.tagApp().detailError(fileMessage.getType());
        //////////////////////////////////////////////////////////////////
        // Message
        final Profile profile = SessionManager.getInstance().getProfile();

        // The timestamp is the device clock minus the session's difference, so a device time of
        // 10000 with a difference of 1500 gives the message 8500. The same value prefixes the
        // copied file's name.
        final long time = new Date().getTime() - SessionManager.getInstance().getSession().getDiffTime();

        final Member member = new Member(profile.getId());

        /*-- Update data for message --*/
        member.setName(profile.getName());
        member.setAvatar(profile.getAvatar());

        ////////////////////////////
        // Message

        final Message msgOut = new Message();
        msgOut.setChatId(chat.getId());

        msgOut.setSender(member);

        msgOut.setTime(time);
        msgOut.setType(Message.Type.FILE);
        msgOut.setSmsout(Message.Sms.NONE);
        msgOut.setState(Message.State.NORMAL);

        msgOut.setStatus(Message.Status.MSG_SENDING);
        msgOut.setData(fileMessage);
        msgOut.setMine(true);

        // The first write happens before the copy, so the stored record and the view events carry
        // the message as sending while it still points at the source file.
        SqlDatabaseManager.getInstance().insertMessage(msgOut);

        ///////////////////////////////////////////////////////////////////
        AppBusManager.getInstance().post(new UpdateMessageViewEvent(msgOut.getId(), msgOut));

        chat.setLastMessage(msgOut);
        SqlDatabaseManager.getInstance().insertChat(chat);
        ///////////////////////////////////////////////////////////////////
        AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));


        ////////////////////////////////////
        // Save file

        final String path = ChatUtils.getChatUtils(context).getFileDir();

        // Prefixing the name with the timestamp, as in 8500_report.pdf, separates copies of
        // same-named files sent at different times.
        final File fileDes = new File(path, time + "_" + fileRoot.getName());

        // A failed copy is only logged. The local path is switched to fileDes below only when the
        // copy succeeded, otherwise it stays on the original file.
        boolean copied = false;
        try {
            FileUtilis.copyFiles(fileRoot, fileDes);
            copied = true;
        } catch (Exception e) {
            AppLog.tagApp().detailError(e.getMessage());
        }

        AppLog.tagApp().e("After type: " + fileDes.getName());
        AppLog.tagApp().e("After size: " + FileUtilis.fileSize(fileDes.length(), false));


        /*-- Internal data --*/
        fileMessage.setLocalPath(copied ? fileDes.getPath() : filePath);
        fileMessage.setLocal(true);
        ////////////////////////////////////
        // Save message
        msgOut.setData(fileMessage);
        /*-- Insert message --*/
        SqlDatabaseManager.getInstance().insertMessage(msgOut);
        ///////////////////////////////////////////////////////////////////
        chat.setLastMessage(msgOut);

        // The message and chat are written again so the stored record carries the final local
        // path; no view event follows this second write.
        SqlDatabaseManager.getInstance().insertChat(chat);
        ///////////////////////////////////////////////////////////////////

        ////////////////////////////////
        UploadFileOperation op = new UploadFileOperation(msgOut, filePath);

        ////////////////////////////////
        AppLog.tagApp().e("File Path DHT: " + filePath);

        // The upload operation is given the message and filePath, the source path, rather than the
        // path of the copy.
        op.fire();
        return null;
    }
}
