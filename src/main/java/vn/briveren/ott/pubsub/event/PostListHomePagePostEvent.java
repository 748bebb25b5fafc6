/*
 * Carries a string-keyed map of Post objects, keeping the caller's map itself in place of the
 * empty default.
 */
package vn.briveren.ott.pubsub.event;

import java.util.HashMap;
import java.util.Map;

import vn.briveren.ott.model.social.Post;

public class PostListHomePagePostEvent {

    private Map<String, Post> map = new HashMap<>();

    public PostListHomePagePostEvent(Map<String, Post> map) {
        this.map = map;
    }

    public Map<String, Post> getMap() {
        return map;
    }
}
