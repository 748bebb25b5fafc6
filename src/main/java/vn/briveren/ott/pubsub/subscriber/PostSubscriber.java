/*
 * Three public methods take PostEvent, PostListHomePagePostEvent and PostListNewsFeedEvent; all
 * bodies are empty, so calls have no effect and accept null.
 */
package vn.briveren.ott.pubsub.subscriber;

import vn.briveren.ott.pubsub.event.PostEvent;
import vn.briveren.ott.pubsub.event.PostListHomePagePostEvent;
import vn.briveren.ott.pubsub.event.PostListNewsFeedEvent;

public class PostSubscriber {
    public void onPost(PostEvent postEvent) {
    }

    public void onPostListHomePagePost(PostListHomePagePostEvent postListHomePagePostEvent) {
    }

    public void onPostListNewsFeed(PostListNewsFeedEvent postListNewsFeedEvent) {
    }
}
