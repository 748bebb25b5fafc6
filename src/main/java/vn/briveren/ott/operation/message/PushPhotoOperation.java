/*
 * Sends an image into the open chat. It checks the chat and the file, derives display width and
 * height from the decoded bitmap, creates a photo payload and an outgoing message marked as
 * sending, stores both and refreshes the views. When isCamera is false it then copies the file
 * under a new name into the app's photo directory and stores the message again. Whichever local
 * path it ends with, the copy or the source, is the one UploadPhotoOperation uploads.
 */
package vn.briveren.ott.operation.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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
import vn.briveren.ott.model.messsage.PhotoMessage;
import vn.briveren.ott.pubsub.event.UpdateChatViewEvent;
import vn.briveren.ott.pubsub.event.UpdateMessageViewEvent;
import vn.briveren.ott.utils.ChatUtils;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.operation.BaseOperation;
import vn.jalvaro.core.move.utilities.FileUtilis;
import vn.jalvaro.core.move.utilities.ToastUtils;

/**
 * Operation Send Image message
 */

public class PushPhotoOperation extends BaseOperation {
    private Context context = null;
    private String filePath = null;
    /**
     * When true the source file is used in place, with no copy, no rename and no second write.
     */
    private boolean isCamera = false;

    public PushPhotoOperation(Context ctx, String path, boolean camera) {
        context = ctx;
        filePath = path;
        isCamera = camera;
    }

    @Override
    public <T> T execute() {
        AppLog.tagApp().e("PUSH Photo message");

        final Chat chat = ChatManager.getInstance().getChat();

        if (!ChatManager.getInstance().active()) {
            ToastUtils.getInstance().showShortToast("Lỗi hệ thống");
            return null;
        }

        final File fileRoot = new File(filePath);

        if (!fileRoot.exists()) {
            ToastUtils.getInstance().showShortToast("Lỗi gửi ảnh: " + filePath);
            return null;
        }

        AppLog.tagApp().e("Before type: " + fileRoot.getName());
        AppLog.tagApp().e("Before size: " + FileUtilis.fileSize(fileRoot.length(), false));

        // The whole image is decoded in ARGB_8888, but only its width and height are read below.
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = false;
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        final Bitmap bmpRoot = BitmapFactory.decodeFile(filePath, opt);

        // These are the defaults for when decoding fails; that branch sets h to 200, giving a 200
        // by 200 box.
        int w = 200;
        int h = 45;
        if (bmpRoot != null) {
            // For landscape images the width is fixed at 230 and the height is scaled in integer
            // arithmetic, so 4000x3000 gives 230*3000/4000 = 172. Very wide images are held to a
            // height of at least 45: 4000x500 would give 28 and becomes 45.
            if (bmpRoot.getWidth() > bmpRoot.getHeight()) {
                w = 230;
                h = Math.round(w * bmpRoot.getHeight() / bmpRoot.getWidth());
                if (h < 45) h = 45;
            } else if (bmpRoot.getWidth() == bmpRoot.getHeight()) {
                w = h = 200;
            } else {
                // For portrait images the height is fixed at 230 and the width is scaled the same
                // way, so 3000x4000 gives a width of 172. No lower bound is applied here.
                h = 230;
                w = Math.round(h * bmpRoot.getWidth() / bmpRoot.getHeight());
            }
        } else {
            h = 200;
        }

        // A file that cannot be decoded is recorded with size 0 even though it exists on disk.
        long size = bmpRoot == null ? 0 : fileRoot.length();

        String name = fileRoot.getName();

        File fileDes = null;

        // The new name from createPhotoNameCapture replaces the source name in the payload; for
        // camera shots the source file name is kept.
        if (!isCamera) {
            final String path = ChatUtils.getChatUtils(context).getPhotoDir();
            name = ChatUtils.createPhotoNameCapture();
            fileDes = new File(path, name);

        }
        final PhotoMessage photoMsg = new PhotoMessage();

        /*-- name --*/
        photoMsg.setName(name);
        /*-- size of file --*/
        photoMsg.setSize(size);
        /*-- Width of image --*/
        photoMsg.setWidth(w);
        /*-- Height of image --*/
        photoMsg.setHeight(h);


        /*-- Internal data --*/
        photoMsg.setLocalPath(filePath);
        // Until the copy below, the local path is the source file, and that is what the first
        // stored record and view events carry.
        photoMsg.setLocal(true);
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
        msgOut.setType(Message.Type.PHOTO);
        msgOut.setSmsout(Message.Sms.NONE);
        msgOut.setState(Message.State.NORMAL);

        msgOut.setStatus(Message.Status.MSG_SENDING);
        msgOut.setData(photoMsg);
        msgOut.setMine(true);

        /*-- Insert message --*/
        SqlDatabaseManager.getInstance().insertMessage(msgOut);
        /////////////////////////////////////////////////////////////////////////////

        AppBusManager.getInstance().post(new UpdateMessageViewEvent(msgOut.getId(), msgOut));

        // The message is stored and both view events are posted before any copy is made.
        chat.setLastMessage(msgOut);
        SqlDatabaseManager.getInstance().insertChat(chat);
        ////////////////////////////////////
        AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
        ////////////////////////////////////

        ////////////////////////////////////
        // Save file
        if (!isCamera) {
            // A failed copy is logged and the original file is kept as the local path below.
            try {
                FileUtilis.copyFiles(fileRoot, fileDes);
            } catch (Exception e) {
                AppLog.tagApp().detailError(e.getMessage());
                fileDes = fileRoot;
            }

            AppLog.tagApp().e("After type: " + fileDes.getName());
            AppLog.tagApp().e("After size: " + FileUtilis.fileSize(fileDes.length(), false));


            /*-- Internal data --*/
            photoMsg.setLocalPath(fileDes.getPath());
            // The payload is the same object already attached; it is set again before the second
            // write of message and chat.
            msgOut.setData(photoMsg);
            /*-- Insert message --*/
            SqlDatabaseManager.getInstance().insertMessage(msgOut);
            ///////////////////////////////////////////////////////////////////
            chat.setLastMessage(msgOut);
            SqlDatabaseManager.getInstance().insertChat(chat);
            ///////////////////////////////////////////////////////////////////
            AppBusManager.getInstance().post(new UpdateChatViewEvent(chat.getId(), chat));
        }
        //////////
        UploadPhotoOperation op = new UploadPhotoOperation(msgOut, photoMsg.getLocalPath());
        ////////////////////////////////

        AppLog.tagApp().e("photoMsg.getLocalPath(): " + photoMsg.getLocalPath());

        // The upload uses the local path settled above: the copy, or the source for camera shots
        // and failed copies.
        op.fire();

        return null;
    }
}
