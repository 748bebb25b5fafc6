/*
 * Orders members by name, ignoring case, when built with Type.NAME. A null member, a null name or
 * any other type makes the pair compare as equal. A type other than NAME also logs a warning.
 */
package vn.briveren.ott.model.others;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.model.Member;
import vn.jalvaro.core.move.model.BaseSort;

/**
 * Comparison by name.
 */
public class SortMember extends BaseSort<Member> {

    public enum Type {
        NAME
    }

    private Type type;

    public SortMember(Type type) {
        this.type = type;
    }

    @Override public int compare(Member member1, Member member2) {
        if (member1 != null && member2 != null) {
            if (type == Type.NAME) {
                // Names are compared with case ignored, so "anna" and "Anna" return 0 and keep
                // their relative position in a stable sort.
                if ((member1.getName() != null) && (member2.getName() != null)) {
                    return member1.getName().compareToIgnoreCase(member2.getName());
                } else {
                    return 0;
                }

            } else {
                AppLog.tagApp().detailWarning("please check your type!!!");
            }
        }
        return 0;
    }
}
