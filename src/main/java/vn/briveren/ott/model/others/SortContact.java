/*
 * Orders contacts by one criterion chosen once in the constructor: case-insensitive uppercase
 * name, active time ascending, or distance ascending. Null contacts, null names and a null or
 * unmatched type all compare as equal.
 */
package vn.briveren.ott.model.others;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.model.Contact;
import vn.jalvaro.core.move.model.BaseSort;

/**
 * Comparison by name, active time or distance.
 */
public class SortContact extends BaseSort<Contact> {

    public enum Type {
        NAME, ACTIVE_TIME, DISTANCE
    }

    /**
     * Fixed at construction; a null here reaches the final branch, which logs a warning and
     * returns 0.
     */
    private Type type;

    public SortContact(Type type) {
        this.type = type;
    }

    @Override
    public int compare(Contact contact1, Contact contact2) {
        if (contact1 != null && contact2 != null) {
            if (type == Type.NAME) {
                if ((contact1.getUppercaseName() != null) && (contact2.getUppercaseName() != null)) {
                    return contact1.getUppercaseName().compareToIgnoreCase(contact2.getUppercaseName());
                } else {
                    return 0;
                }

            } else if (type == Type.ACTIVE_TIME) {
                // Ascending: the contact with the smaller active time comes first.
                if ((contact1.getActiveTime() - contact2.getActiveTime()) > 0) {
                    return 1;
                } else if ((contact1.getActiveTime() - contact2.getActiveTime()) == 0) {
                    return 0;
                } else {
                    return -1;
                }
            } else if (type == Type.DISTANCE) {
                // A distance of 0 makes the pair equal regardless of the other value. Otherwise,
                // for distances 5 and 3, 5 - 3 > 0 returns 1, so the contact at 3 sorts first.
                if (contact1.getDistance() == 0 || contact2.getDistance() == 0) {
                    return 0;
                } else if ((contact1.getDistance() - contact2.getDistance()) > 0) {
                    return 1;
                } else if ((contact1.getDistance() - contact2.getDistance()) == 0) {
                    return 0;
                } else {
                    return -1;
                }

            } else {
                AppLog.tagApp().detailWarning("please check your type!!!");
            }
        }
        return 0;
    }
}
