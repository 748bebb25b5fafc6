/*
 * Prepares a file message to be shared with a list of chats. It builds a file payload and an
 * outgoing message marked as sending, copies the file into the app's chat file directory, points
 * the payload at the copy, and then fires UploadFileSharingOperation with the message, the chat
 * list and the caption. Unlike the single-chat file send, nothing here writes to the database or
 * posts view events; the message is only built in memory and passed on.
 */
package vn.briveren.ott.operation.message;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.Member;
import vn.briveren.ott.model.Profile;
import vn.briveren.ott.model.messsage.FileMessage;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.utils.ChatUtils;
import vn.jalvaro.core.move.operation.BaseOperation;
import vn.jalvaro.core.move.utilities.FileUtilis;

public class PushFileSharingOperation extends BaseOperation {
    private Context context = null;
    private String filePath = null;
    private String fileName = "";
    private FileMessage.Type type;
    private long size = 0;
    /**
     * The constructor replaces this list with the caller's. That list must hold at least one chat,
     * because its first entry supplies the message's chat id.
     */
    private ArrayList<Chat> listChat = new ArrayList<>();
    /**
     * May be null; it is passed unchanged to the upload operation.
     */
    private String caption = null;

    public PushFileSharingOperation(Context ctx, String path, String filename, FileMessage.Type type, long size, ArrayList<Chat> listChat, String caption) {
        context = ctx;
        filePath = path;
        this.type = type;
        this.size = size;
        fileName = filename;
        this.listChat = listChat;
        this.caption = caption;
    }

    @Override
    public <T> T execute() {

        final File fileRoot = new File(filePath);

        // Without the source file the operation returns null before building anything.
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

        fileMessage.setUrl(filePath);
        fileMessage.setMimeType("");
        /*-- Internal data --*/
        fileMessage.setLocalPath(filePath);
        fileMessage.setLocal(true);

        AppLog.tagApp().detailError(fileMessage.getType());
        //////////////////////////////////////////////////////////////////
        // Message
        final Profile profile = SessionManager.getInstance().getProfile();

        // Device clock minus the session's difference, e.g. 10000 - 1500 = 8500. The same value
        // prefixes the copy's file name.
        final long time = new Date().getTime() - SessionManager.getInstance().getSession().getDiffTime();

        final Member member = new Member(profile.getId());

        /*-- Update data for message --*/
        member.setName(profile.getName());
        member.setAvatar(profile.getAvatar());

        ////////////////////////////
        // Message

        final Message msgOut = new Message();
        // Only the first chat's id is set here, and get(0) throws IndexOutOfBoundsException on an
        // empty list. The full list travels separately to the upload.
        msgOut.setChatId(listChat.get(0).getId());

        msgOut.setSender(member);

        msgOut.setTime(time);
        msgOut.setType(Message.Type.FILE);
        msgOut.setSmsout(Message.Sms.NONE);
        msgOut.setState(Message.State.NORMAL);

        msgOut.setStatus(Message.Status.MSG_SENDING);
        msgOut.setData(fileMessage);
        msgOut.setMine(true);


        ////////////////////////////////////
        // Save file

        final String path = ChatUtils.getChatUtils(context).getFileDir();

        // A name such as 8500_report.pdf separates copies of same-named files sent at different
        // times.
        final File fileDes = new File(path, time + "_" + fileRoot.getName());

        // A failed copy is only logged. The local path below then stays on the source file.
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


        ////////////////////////////////
        UploadFileSharingOperation op = new UploadFileSharingOperation(msgOut, filePath, listChat, caption);

        ////////////////////////////////
        AppLog.tagApp().e("File Path DHT: " + filePath);

        // The upload receives filePath, the source path, while the payload's local path points at
        // the copy when the copy succeeded.
        op.fire();
        return null;
    }
}
