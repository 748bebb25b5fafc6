/*
 * Orders operations by ascending getPriority value and places null entries before any non-null
 * one; two nulls compare equal.
 */
package vn.jalvaro.core.move;

import java.util.Comparator;

import vn.jalvaro.core.move.operation.BaseOperation;

public class PriorityComparator<T extends BaseOperation> implements Comparator<T> {

    @Override
    public int compare(T o1, T o2) {
        if (o1 == null && o2 == null) {
            return 0;
        } else if (o1 == null) {
            return -1;
        } else if (o2 == null) {
            return 1;
        }
        return o1.getPriority() - o2.getPriority();
    }
}
