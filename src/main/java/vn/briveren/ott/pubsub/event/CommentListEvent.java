/*
 * Event wrapping a map of Comment objects keyed by string; the constructor stores the caller's map
 * itself in place of the default empty one.
 */
package vn.briveren.ott.pubsub.event;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.model.social.Comment;

public class CommentListEvent {
    private Map<String, Comment> map = new HashMap<>();

    public CommentListEvent(Map<String, Comment> map) {
        this.map = map;
    }

    public Map<String, Comment> getMap() {
        return map;
    }
}
