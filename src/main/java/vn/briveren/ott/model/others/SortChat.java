/*
 * Orders chats by the time of their last message, newest first.
 */
package vn.briveren.ott.model.others;

import vn.briveren.ott.model.Chat;
import vn.jalvaro.core.move.model.BaseSort;

/**
 * Comparison by last message time, newest first.
 */
public class SortChat extends BaseSort<Chat> {

    @Override
    public int compare(Chat chat1, Chat chat2) {
        // If either chat or either last message is null, the pair counts as equal, so such chats
        // are not moved relative to others by this comparator.
        if (chat1 != null && chat2 != null && chat1.getLastMessage() != null && chat2.getLastMessage() != null) {
            Long from = chat1.getLastMessage().getTime();
            Long to = chat2.getLastMessage().getTime();
            // Reversed operands give descending order: for times 100 and 200, 200.compareTo(100)
            // is positive, so chat1 (100) sorts after chat2.
            return to.compareTo(from);
        } else {
            return 0;
        }
    }
}
