/*
 * One public method takes a list event and returns with no effect.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.CommentListEvent;

public class CommentSubscriber {

    public void onCommentList(CommentListEvent event) {
    }
}
