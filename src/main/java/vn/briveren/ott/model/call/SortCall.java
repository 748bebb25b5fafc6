package vn.briveren.ott.model.call;

import vn.briveren.ott.model.Call;
import vn.jalvaro.core.move.model.BaseSort;

/**
 * Comparison by start time, newest first.
 */
public class SortCall extends BaseSort<Call> {

    @Override
    public int compare(Call call1, Call call2) {
        // A null call on either side makes the pair compare equal.
        if (call1 != null && call2 != null) {
            Long from = call1.getStartTime();
            Long to = call2.getStartTime();
            return to.compareTo(from);
        } else {
            return 0;
        }
    }
}
