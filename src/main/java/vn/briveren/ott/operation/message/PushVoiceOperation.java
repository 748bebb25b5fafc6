/*
 * Sends a recorded voice clip into the open chat. After checking the chat and the file it builds a
 * voice payload pointing at the recording, stores an outgoing message marked as sending and
 * refreshes the views. It then copies the clip under a random .m4a name into the external cache
 * directory. A successful copy deletes the recording; the message is stored again with the
 * remaining path, and that same path is given to UploadVoiceOperation.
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
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.model.messsage.VoiceMessage;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateMessageViewEvent;
import vn.briveren.ott.utils.Utils;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.operation.BaseOperation;
import vn.jalvaro.core.move.utilities.FileUtilis;
import vn.jalvaro.core.move.utilities.StringUtils;

public class PushVoiceOperation extends BaseOperation {
    private Context context = null;
    private String filePath = null;
    /**
     * The duration as passed by the caller; it is narrowed to int when stored, so values beyond
     * int range wrap.
     */
    private long length = 0;

    public PushVoiceOperation(Context ctx, String path, long voiceLength) {
        context = ctx;
        filePath = path;
        length = voiceLength;
    }

    @Override
    public <T> T execute() {
        AppLog.tagApp().e("PUSH Voice message");

        final Chat chat = ChatManager.getInstance().getChat();

        // An inactive chat manager or a missing recording ends the operation with null and no
        // effects.
        if (!ChatManager.getInstance().active()) {
            return null;
        }
        final File fileRoot = new File(filePath);

        if (!fileRoot.exists()) {
            return null;
        }

        AppLog.tagApp().e("Before type: " + fileRoot.getName());
        AppLog.tagApp().e("Before size: " + FileUtilis.fileSize(fileRoot.length(), false));

        final VoiceMessage vMessage = new VoiceMessage();

        // Unlike the file operations, the size and name here come from the recording itself.
        vMessage.setSize(fileRoot.length());

        /*-- Internal data --*/
        vMessage.setLocalPath(filePath);
        vMessage.setDuration((int) length);
        vMessage.setLocal(true);
        vMessage.setName(fileRoot.getName());


        //////////////////////////////////////////////////////////////////
        // Message
        final Profile profile = SessionManager.getInstance().getProfile();

        // Device clock minus the session's difference, e.g. 10000 - 1500 = 8500.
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
        msgOut.setType(Message.Type.VOICE);
        msgOut.setSmsout(Message.Sms.NONE);
        msgOut.setState(Message.State.NORMAL);

        msgOut.setStatus(Message.Status.MSG_SENDING);
        msgOut.setData(vMessage);
        msgOut.setMine(true);

        /*-- Insert message --*/
        SqlDatabaseManager.getInstance().insertMessage(msgOut);
        /////////////////////////////////////////////////////////////////////////////
        AppBusManager.getInstance().post(new UpdateMessageViewEvent(msgOut.getId(), msgOut));
        // The first write and both view events happen while the local path still names the
        // original recording.
        chat.setLastMessage(msgOut);
        SqlDatabaseManager.getInstance().insertChat(chat);
        /////////////////////
        AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
        //////////////////////////////////////////////////////////////////////////
        // Save file
        final File fileDir = Utils.getExternalCacheDir(context);
        // The name is random rather than timestamped, and the extension is always .m4a whatever
        // the source's format.
        final File fileDes = new File(fileDir, StringUtils.randomString() + ".m4a");
        // Starts as the copy, and the catch swaps it to the source; the identity check below
        // relies on this reference.
        File fileUp = fileDes;

        try {
            FileUtilis.copyFiles(fileRoot, fileDes);
        } catch (Exception e) {
            AppLog.tagApp().detailError(e.getMessage());
            fileUp = fileRoot;
        }

        AppLog.tagApp().e("After type: " + fileDes.getName());
        AppLog.tagApp().e("After size: " + FileUtilis.fileSize(fileDes.length(), false));

        // The source is deleted once the copy has succeeded. From here on the local path and the
        // upload use only fileUp (the copy, or the source if the copy failed).
        if (fileUp == fileDes) {
            FileUtilis.deleteFile(fileRoot);
        }

        /*-- Internal data --*/
        vMessage.setLocalPath(fileUp.getPath());
        vMessage.setLocal(true);

        // The second writes store the final path; unlike the first pass, no view events are posted
        // after them.
        msgOut.setData(vMessage);

        /*-- Insert message --*/
        SqlDatabaseManager.getInstance().insertMessage(msgOut);
        ///////////////////////////////////////////////////////////////////
        chat.setLastMessage(msgOut);
        SqlDatabaseManager.getInstance().insertChat(chat);
        ///////////////////////////////////////////////////////////////////
        new UploadVoiceOperation(msgOut, fileUp.getPath()).fire();

        return null;
    }

}
