/*
 * Asks the server over TCP to delete one comment of a post and shows a toast for the outcome. Both
 * ids come from the constructor, and buildRequest returns null without them. processReply checks
 * that the reply has a type, the DeleteComment extension and both ids echoed back. It changes no
 * local data.
 */
package vn.briveren.ott.operation.social;

import com.google.protobuf.ByteString;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommSocial;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class DeleteCommentOperation extends TCPOperation {

    private ByteString postId = null;
    private ByteString commentId = null;

    public DeleteCommentOperation(ByteString postId, ByteString commentId) {
        super(308, CommSocial.DeleteComment.iD);
        this.postId = postId;
        this.commentId = commentId;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().detailDebug("CommSocial.EditPost Request");
        CommSocial.DeleteComment.Request.Builder builder = CommSocial.DeleteComment.Request.newBuilder();
        // Either id missing makes buildRequest return null instead of a request with an empty
        // field.
        if (postId == null || commentId == null) {
            AppLog.tagApp().detailError("CommSocial.DeleteComment miss post id or comment id param");
            return null;
        }
        builder.setPostId(postId);
        builder.setCommentId(commentId);
        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().detailDebug("Process CommSocial.DeleteComment reply: " + reply.getType());
        int toastMessageResId = R.string.system_error;
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("Process CommSocial.DeleteComment has not type");
        } else if (reply.getType() != 0) {
            AppLog.tagApp().detailError("Process CommSocial.DeleteComment type: " + reply.getType());
            // As on success, a non-zero type leaves -7505 as the toast id.
            toastMessageResId = -7505;
        } else if (!reply.hasExtension(CommSocial.DeleteComment.iD)) {
            AppLog.tagApp().detailError("CommSocial.DeleteComment has not Extension");
        } else {
            AppLog.tagApp().detailInfo("CommSocial.DeleteComment done");
            CommSocial.DeleteComment.Reply extension = reply.getExtension(CommSocial.DeleteComment.iD);
            // The reply must echo both ids; if either is absent, the system_error toast stays.
            if (!extension.hasPostId() || !extension.hasCommentId()) {
                AppLog.tagApp().detailError("CommSocial.DeleteComment has not post id or comment id");
            } else {
                toastMessageResId = -7505;
            }
        }
        ToastEvent toast = new ToastEvent(toastMessageResId);
        AppBusManager.getInstance().post(toast);
    }
}
