/*
 * Sends a new comment on a post over TCP and reports the result with a toast. buildRequest fills a
 * CommentPost request from the post id and text given to the constructor. processReply checks the
 * reply type, the extension, and the extension's post id and comment before treating the call as
 * done.
 */
package vn.briveren.ott.operation.social;

import com.google.protobuf.ByteString;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommSocial;
import vn.briveren.ott.model.social.Comment;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class CommentPostOperation extends TCPOperation {

    private ByteString postId = null;
    private String text       = null;

    public CommentPostOperation(ByteString postId, String text) {
        super(307, CommSocial.CommentPost.iD);
        this.postId = postId;
        this.text = text;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().detailDebug("CommSocial.EditPost Request");
        CommSocial.CommentPost.Request.Builder builder = CommSocial.CommentPost.Request.newBuilder();
        // Both fields are required, and a missing one yields a null request body instead of a
        // partial message.
        if(postId==null || text==null) {
            AppLog.tagApp().detailError("CommSocial.CommentPost miss post id or text param");
            return null;
        }
        builder.setPostId(postId);
        builder.setText(text);
        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().detailDebug("Process CommSocial.CommentPost reply: " + reply.getType());
        int toastMessageResId = R.string.system_error;
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("Process CommSocial.CommentPost has not type");
        } else if (reply.getType() != 0) {
            AppLog.tagApp().detailError("Process CommSocial.CommentPost type: " + reply.getType());
            // A non-zero reply type sets -7505 just as success does, so only a missing type, a
            // missing extension or an incomplete reply keeps the system_error toast.
            toastMessageResId = -7505;
        } else if (!reply.hasExtension(CommSocial.CommentPost.iD)) {
            AppLog.tagApp().detailError("CommSocial.CommentPost has not Extension");
        } else {
            AppLog.tagApp().detailInfo("CommSocial.CommentPost done");
            CommSocial.CommentPost.Reply extension = reply.getExtension(CommSocial.CommentPost.iD);
            if(!extension.hasPostId() || !extension.hasComment()){
                AppLog.tagApp().detailError("CommSocial.CommentPost has not post id or comment");
            } else {
                Comment.copy(null, extension.getComment());

                toastMessageResId = -7505;
            }


        }
        // One toast is posted for each reply, whichever branch ran.
        ToastEvent toast = new ToastEvent(toastMessageResId);
        AppBusManager.getInstance().post(toast);
    }
}
