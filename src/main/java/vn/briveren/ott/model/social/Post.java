/*
 * Models a social post and fills it from a CommModel.Post protobuf message through the static
 * copy. The message must carry post id, sender with a member id, type, time and state. Numeric
 * codes for type, state, privacy and share privacy are mapped to the nested enums, and other
 * fields are copied only when present. Fields never written keep their initial values: null for
 * objects, false for flags, -7505 for the numbers. Images and the last comment stay protobuf
 * messages rather than model objects.
 */
package vn.briveren.ott.model.social;

import com.google.protobuf.ByteString;

import java.util.List;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.core.protobuf.comm.CommModel;
import vn.briveren.ott.model.Member;
import vn.jalvaro.core.move.model.BaseModel;

public class Post extends BaseModel {

    public enum Type {
        NORMAL, SHARE, CHECK_IN
    }

    public enum Privacy {
        PUBLIC, ONLY_ME
    }

    public enum State {
        NORMAL, EDITED, DELETED, EXPIRE
    }

    private Member sender = null;
    private Type type = null;
    private State state = null;
    private long time = -7505;
    private int likeCount = -7505;
    private int commentCount = -7505;
    private String text = null;
    /**
     * Holds the protobuf image messages as received; it stays null when a post has no images.
     */
    private List<CommModel.Image> imageList = null;
    private String place = null;
    private CommModel.Comment lastComment = null;
    private boolean liked = false;
    private Privacy privacy = null;
    private ByteString fakeId = null;
    private ByteString sharePostId = null;
    private String shareText = null;
    private Member userShare = null;
    private boolean follow = false;
    private int shareCount = -7505;
    private double lon = -7505;
    private double lat = -7505;
    private long shareTime = -7505;
    private Privacy sharePrivacy = null;
    /**
     * Not written by copy; only setStatus changes it, so after copy it is still -7505 on a new
     * post.
     */
    private int status = -7505;

    /**
     * Used by copy, which passes the protobuf post id bytes straight to BaseModel instead of an
     * encoded string.
     */
    public Post(ByteString id) {
        super(id);
    }

    public Post(String id) {
        super(id);
    }

    public ByteString getFakeId() {
        return fakeId;
    }

    public void setFakeId(ByteString fakeId) {
        this.fakeId = fakeId;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public List<CommModel.Image> getImageList() {
        return imageList;
    }

    public void setImageList(List<CommModel.Image> imageList) {
        this.imageList = imageList;
    }

    public CommModel.Comment getLastComment() {
        return lastComment;
    }

    public void setLastComment(CommModel.Comment lastComment) {
        this.lastComment = lastComment;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public Privacy getPrivacy() {
        return privacy;
    }

    public void setPrivacy(Privacy privacy) {
        this.privacy = privacy;
    }

    public Member getSender() {
        return sender;
    }

    public void setSender(Member sender) {
        this.sender = sender;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public ByteString getSharePostId() {
        return sharePostId;
    }

    public void setSharePostId(ByteString sharePostId) {
        this.sharePostId = sharePostId;
    }

    public Privacy getSharePrivacy() {
        return sharePrivacy;
    }

    public void setSharePrivacy(Privacy sharePrivacy) {
        this.sharePrivacy = sharePrivacy;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public long getShareTime() {
        return shareTime;
    }

    public void setShareTime(long shareTime) {
        this.shareTime = shareTime;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Member getUserShare() {
        return userShare;
    }

    public void setUserShare(Member userShare) {
        this.userShare = userShare;
    }

    /**
     * Fills the given post, or a new one when post is null, and returns it; it returns null and
     * logs an error when the message is null or a required field is missing. On a reused post,
     * fields absent from the message keep their earlier values.
     */
    public static Post copy(Post post, CommModel.Post commPost) {
        if (commPost == null) {
            AppLog.tagApp().detailError("Error Null: Post");
            return null;
        }
        // The sender's member id is checked here as well, before Member.copy converts the sender.
        if (!commPost.hasPostId() || !commPost.hasSender() || !commPost.hasType() || !commPost.hasTime()
                || !commPost.getSender().hasMemberId() || !commPost.hasState()) {
            AppLog.tagApp().detailError("Error Null: Post required");
            return null;
        }
        if (post == null) {
            post = new Post(commPost.getPostId());
        }

        post.setSender(Member.copy(commPost.getSender()));
        // Codes 0, 1 and 2 map to NORMAL, SHARE and CHECK_IN; any other code is logged and leaves
        // the type unchanged.
        switch (commPost.getType()) {
            case 0:
                post.setType(Type.NORMAL);
                break;

            case 1:
                post.setType(Type.SHARE);
                break;

            case 2:
                post.setType(Type.CHECK_IN);
                break;

            default:
                AppLog.tagApp().detailError("New type: " + commPost.getType());
                break;
        }
        post.setTime(commPost.getTime());
        if (commPost.hasState()) {
            // Codes 0 to 3 map to NORMAL, EDITED, DELETED and EXPIRE. An unknown code is neither
            // logged nor applied, so the state keeps its prior value.
            switch (commPost.getState()) {
                case 0:
                    post.setState(State.NORMAL);
                    break;
                case 1:
                    post.setState(State.EDITED);
                    break;
                case 2:
                    post.setState(State.DELETED);
                    break;
                case 3:
                    post.setState(State.EXPIRE);
                    break;
                default:
                    break;
            }
        }
        if (commPost.hasLikeCount()) {
            post.setLikeCount(commPost.getLikeCount());
        }
        if (commPost.hasCommentCount()) {
            post.setCommentCount(commPost.getCommentCount());
        }
        if (commPost.hasText()) {
            post.setText(commPost.getText());
        }
        // The list is replaced only when the message has at least one image. An update without
        // images therefore leaves a reused post's old list in place.
        if (commPost.getImagesCount() > 0) {
            post.setImageList(commPost.getImagesList());
        }

        if (commPost.hasPlace()) {
            post.setPlace(commPost.getPlace());
        }
        if (commPost.hasLastComment()) {
            post.setLastComment(commPost.getLastComment());
        }
        if (commPost.hasLiked()) {
            post.setLiked(commPost.getLiked());
        }
        if (commPost.hasPrivacy()) {
            // Code 0 is PUBLIC and 1 is ONLY_ME; other codes are logged and leave privacy
            // unchanged. The share privacy switch below uses the same mapping.
            switch (commPost.getPrivacy()) {
                case 0:
                    post.setPrivacy(Privacy.PUBLIC);
                    break;

                case 1:
                    post.setPrivacy(Privacy.ONLY_ME);
                    break;

                default:
                    AppLog.tagApp().detailError("New privacy " + commPost.getPrivacy());
                    break;
            }
        }
        if (commPost.hasFakeId()) {
            post.setFakeId(commPost.getFakeId());
        }
        if (commPost.hasSharePostId()) {
            post.setSharePostId(commPost.getSharePostId());
        }
        if (commPost.hasShareText()) {
            post.setShareText(commPost.getShareText());
        }
        if (commPost.hasUserShare()) {
            // The sharing user goes through Member.copy like the sender and gets its own Member
            // object.
            post.setUserShare(Member.copy(commPost.getUserShare()));
        }
        if (commPost.hasFollow()) {
            post.setFollow(commPost.getFollow());
        }
        if (commPost.hasShareCount()) {
            post.setShareCount(commPost.getShareCount());
        }
        if (commPost.hasLon()) {
            post.setLon(commPost.getLon());
        }
        if (commPost.hasLat()) {
            post.setLat(commPost.getLat());
        }
        if (commPost.hasShareTime()) {
            post.setShareTime(commPost.getShareTime());
        }
        if (commPost.hasSharePrivacy()) {
            switch (commPost.getSharePrivacy()) {
                case 0:
                    post.setSharePrivacy(Privacy.PUBLIC);
                    break;

                case 1:
                    post.setSharePrivacy(Privacy.ONLY_ME);
                    break;

                default:
                    AppLog.tagApp().detailError("what privacy " + commPost.getSharePrivacy());
                    break;
            }
        }

        return post;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
