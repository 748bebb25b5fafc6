/*
 * Orders posts by time, newest first; a null post makes the pair equal.
 */
package vn.briveren.ott.model.social;

import vn.jalvaro.core.move.model.BaseSort;

/**
 * Comparison by time.
 */
public class SortPost extends BaseSort<Post> {

    @Override
    public int compare(Post post1, Post post2) {
        if (post1 != null && post2 != null) {
            // Reversed signs give descending order: for times 200 and 100, post1 returns -1 and
            // sorts before the older post.
            if ((post1.getTime() - post2.getTime()) > 0) {
                return -1;
            } else if ((post1.getTime() - post2.getTime()) < 0) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }
}
