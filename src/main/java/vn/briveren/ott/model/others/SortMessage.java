/*
 * Orders messages by time, oldest first; a null message makes the pair equal.
 */
package vn.briveren.ott.model.others;

import vn.briveren.ott.model.messsage.Message;
import vn.jalvaro.core.move.model.BaseSort;

/**
 * Comparison by time.
 */
public class SortMessage extends BaseSort<Message> {

    @Override
    public int compare(Message message1, Message message2) {
        if (message1 != null && message2 != null) {
            // For times 300 and 100 the difference is positive, so message1 returns 1 and sorts
            // after the older message.
            if ((message1.getTime() - message2.getTime()) > 0) {
                return 1;
            } else if ((message1.getTime() - message2.getTime()) < 0) {
                return -1;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }
}
