/*
 * List of posts that are inserted or updated together in time order.
 */
package vn.briveren.ott.model.social;

import java.util.Map;

import vn.jalvaro.core.move.model.BaseModelList;

public class PostList extends BaseModelList<Post> {

    @Override protected void onChanged() {

    }

    /**
     * Passes the map to insertOrUpdateWithSort with a SortPost comparator, so the order it uses is
     * by post time, newest first.
     */
    public void insertOrUpdateWithSortViaTime(Map<String, Post> postMap) {
        this.insertOrUpdateWithSort(postMap, new SortPost());
    }
}
