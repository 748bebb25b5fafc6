/*
 * Edits an existing post over TCP, changing its text, its privacy, or both. The four constructors
 * choose which of the two values are set, and fields left at null or the -7505 marker are left out
 * of the request. On a type 0 reply whose extension holds a post, processReply passes that post
 * through Post.copy and sends it out in a PostEvent with EDIT. A toast follows on every path.
 */
package vn.briveren.ott.operation.social;

import com.google.protobuf.ByteString;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.core.operation.TCPOperation;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.core.protobuf.comm.CommSocial;
import vn.briveren.ott.model.social.Post;
import vn.briveren.ott.pubsub.event.PostEvent;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.model.event.ToastEvent;

public class EditPostOperation extends TCPOperation {

    private ByteString postId = null;
    private String text       = null;
    // -7505 marks an unset privacy
    private int privacy      = -7505;

    public EditPostOperation(ByteString postId, String text, int privacy) {
        super(304, CommSocial.EditPost.iD);
        this.postId = postId;
        this.privacy = privacy;
        this.text = text;
    }

    /**
     * Only the post id is set, so the request carries neither text nor privacy.
     */
    public EditPostOperation(ByteString postId) {
        super(304, CommSocial.EditPost.iD);
        this.postId = postId;
    }

    public EditPostOperation(ByteString postId, int privacy) {
        super(304, CommSocial.EditPost.iD);
        this.postId = postId;
        this.privacy = privacy;
    }

    public EditPostOperation(ByteString postId, String text) {
        super(304, CommSocial.EditPost.iD);
        this.postId = postId;
        this.text = text;
    }

    @Override
    public byte[] buildRequest() {
        AppLog.tagApp().detailDebug("CommSocial.EditPost Request");
        CommSocial.EditPost.Request.Builder builder = CommSocial.EditPost.Request.newBuilder();
        // The post id is required by every constructor form; without it buildRequest returns null
        // before adding anything.
        if(postId==null) {
            AppLog.tagApp().detailError("CommSocial.EditPost miss post id param");
            return null;
        }
        builder.setPostId(postId);
        // The privacy int is passed through unchanged, so a caller's 1 is sent as 1, with no enum
        // mapping as in CreatePostOperation.
        if(privacy != -7505) {
            builder.setPrivacy(privacy);
        }
        if(text != null) {
            builder.setText(text);
        }
        return builder.build().toByteArray();
    }

    @Override
    public void processReply(CommModel.Reply reply) {
        AppLog.tagApp().detailDebug("Process CommSocial.EditPost reply: " + reply.getType());
        int toastMessageResId = R.string.system_error;
        if (!reply.hasType()) {
            AppLog.tagApp().detailError("Process CommSocial.EditPost has not type");
        } else if (reply.getType() != 0) {
            AppLog.tagApp().detailError("Process CommSocial.EditPost type: " + reply.getType());
            // A non-zero type also ends with -7505.
            toastMessageResId = -7505;
        } else if (!reply.hasExtension(CommSocial.EditPost.iD)) {
            AppLog.tagApp().detailError("CommSocial.EditPost has not Extension");
        } else {
            AppLog.tagApp().detailInfo("CommSocial.EditPost done");
            CommSocial.EditPost.Reply extension = reply.getExtension(CommSocial.EditPost.iD);
            // The check is on the post itself, so only a reply that includes the edited post fires
            // the PostEvent.
            if(!extension.hasPost()){
                AppLog.tagApp().detailError("CommSocial.EditPost has not post id");
            } else {
                Post post = Post.copy(null, extension.getPost());
                AppBusManager.getInstance().post(new PostEvent(post, PostEvent.EDIT));
                toastMessageResId = -7505;
            }
        }
        ToastEvent toast = new ToastEvent(toastMessageResId);
        AppBusManager.getInstance().post(toast);
    }
}
