/*
 * Deletes a post over TCP. buildRequest sends the post id given to the constructor, or returns
 * null when it is null, and processReply posts one toast whose id depends on the reply. No
 * PostEvent or local change follows a deletion here.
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

public class DeletePostOperation extends TCPOperation {

  private ByteString postId = null;

  public DeletePostOperation(ByteString postId) {
    super(305,CommSocial.DeletePost.iD);
    this.postId = postId;
  }

  @Override
  public byte[] buildRequest() {
    AppLog.tagApp().detailDebug("CommSocial.DeletePost Request");
    CommSocial.DeletePost.Request.Builder builder = CommSocial.DeletePost.Request.newBuilder();
    // The id is the request's only field, so without it there is nothing to build.
    if(postId==null) {
      AppLog.tagApp().detailError("CommSocial.DeletePost miss post id param");
      return null;
    }
    builder.setPostId(postId);
    return builder.build().toByteArray();
  }

  @Override
  public void processReply(CommModel.Reply reply) {
    AppLog.tagApp().detailDebug("Process CommSocial.DeletePost reply: " + reply.getType());
    int toastMessageResId = R.string.system_error;
    if (!reply.hasType()) {
      AppLog.tagApp().detailError("Process CommSocial.DeletePost has not type");
    } else if (reply.getType() != 0) {
      AppLog.tagApp().detailError("Process CommSocial.DeletePost type: " + reply.getType());
      // A non-zero type and a reply that echoes the post id both end with -7505; a missing type,
      // extension or post id keeps system_error.
      toastMessageResId = -7505;
    } else if (!reply.hasExtension(CommSocial.DeletePost.iD)) {
      AppLog.tagApp().detailError("CommSocial.DeletePost has not Extension");
    } else {
      AppLog.tagApp().detailInfo("CommSocial.DeletePost done");
      CommSocial.DeletePost.Reply extension = reply.getExtension(CommSocial.DeletePost.iD);
      if(!extension.hasPostId()){
        AppLog.tagApp().detailError("CommSocial.DeletePost has not post id");
      } else {

        toastMessageResId = -7505;
      }
    }
    ToastEvent toast = new ToastEvent(toastMessageResId);
    AppBusManager.getInstance().post(toast);
  }
}
