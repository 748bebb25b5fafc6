package vn.briveren.ott.model.social;

import com.google.protobuf.ByteString;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Member;
import vn.jalvaro.core.move.model.BaseModel;

/**
 * Comment of a post, keyed by its comment id.
 */
public class Comment extends BaseModel {

    private Member sender;
    private String text;

    public Comment(ByteString id) {
        super(id);
    }

    /**
     * Fills comment from the proto, creating it when null. Returns null when the proto is null or
     * has no comment id.
     */
    public static Comment copy(Comment comment, CommModel.Comment commComment) {
        if (commComment == null || !commComment.hasCommentId()) {
            AppLog.tagApp().detailError("Error Null: Comment required");
            return null;
        }
        if (comment == null) {
            comment = new Comment(commComment.getCommentId());
        }
        if (commComment.hasSender()) {
            comment.setSender(Member.copy(commComment.getSender()));
        }
        comment.setText(commComment.getText());
        return comment;
    }

    public Member getSender() {
        return sender;
    }

    public void setSender(Member sender) {
        this.sender = sender;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
