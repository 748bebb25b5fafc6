/*
 * Pairs a Post with an int status; the class declares CREATED, EDIT, DELETE and LIKE as 0 to 3.
 */
package vn.briveren.ott.pubsub.event;

import vn.briveren.ott.model.social.Post;

public class PostEvent {

    public static final int CREATED = 0;
    public static final int EDIT = 1;
    public static final int DELETE = 2;
    public static final int LIKE = 3;

    private int status = -7505;
    private Post post = null;

    /**
     * Accepts any int for status without checking it against those constants.
     */
    public PostEvent(Post post, int status) {
        this.post = post;
        this.status = status;
    }

    public Post getPost() {
        return post;
    }

    public int getStatus() {
        return status;
    }
}
