/*
 * Maps Contact objects to and from rows of the contact table behind a ContentResolver URI. Writes
 * go through insertContacts, which flattens each contact into ContentValues (enums as their names,
 * booleans as 1 or 0) and bulk-inserts them; insertContact just wraps one contact. Reads query
 * with contactProjection and rebuild each row with parseFromCursor, so that method, the projection
 * and the write mapping must all name the same columns. List reads return LinkedHashMaps keyed by
 * contact id in uppercase-name order, and they filter on the block flags in Java rather than in
 * the query.
 */
package vn.briveren.ott.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.LinkedHashMap;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.model.Contact;
import vn.briveren.ott.model.ContactList;

public class ContactProvider {
    /**
     * Rebuilds a Contact from the cursor's current row, looking up every column by name, so the
     * cursor must carry all the columns listed in contactProjection. Enum columns go through
     * valueOf, which throws on a stored name that is not a constant or on null; the single-contact
     * lookups let that propagate, while the list reads skip the row.
     */
    private static Contact parseFromCursor(Cursor cursor) {
        Contact contact = new Contact(cursor.getString(cursor.getColumnIndex(ContactProviders.COL_ID)));
        contact.setType(Contact.Type.valueOf(cursor.getString(cursor.getColumnIndex(ContactProviders.COL_TYPE))));
        contact.setName(cursor.getString(cursor.getColumnIndex(ContactProviders.COL_NAME)));
        contact.setUppercaseName(cursor.getString(cursor.getColumnIndex(ContactProviders.COL_NAME_UPPERCASE)));
        contact.setAvatar(cursor.getString(cursor.getColumnIndex(ContactProviders.COL_AVATAR)));
        contact.setMood(cursor.getString(cursor.getColumnIndex(ContactProviders.COL_MOD)));
        contact.setTel(cursor.getString(cursor.getColumnIndex(ContactProviders.COL_TEL)));
        contact.setAddress(cursor.getString(cursor.getColumnIndex(ContactProviders.COL_ADDRESS)));
        contact.setDob(cursor.getLong(cursor.getColumnIndex(ContactProviders.COL_DOB)));
        contact.setGender(Contact.Gender.valueOf(cursor.getString(cursor.getColumnIndex(ContactProviders.COL_GENDER))));
        contact.setDistance(cursor.getFloat(cursor.getColumnIndex(ContactProviders.COL_DISTANCE)));
        contact.setChatId(cursor.getString(cursor.getColumnIndex(ContactProviders.COL_CHAT_ID)));
        contact.setActiveTime(cursor.getLong(cursor.getColumnIndex(ContactProviders.COL_ACTIVE_TIME)));
        // Flags are stored as integers and only exactly 1 reads as true, so any other stored
        // value, such as 2, gives false.
        contact.setBlock(cursor.getInt(cursor.getColumnIndex(ContactProviders.COL_BLOCK)) == 1);
        contact.setBlocked(cursor.getInt(cursor.getColumnIndex(ContactProviders.COL_BLOCKED)) == 1);

        contact.setRelationship(Contact.Relationship.valueOf(
                cursor.getString(cursor.getColumnIndex(ContactProviders.COL_RELATIONSHIP))));
        contact.setKeyBlock(cursor.getString(cursor.getColumnIndex(ContactProviders.COL_KEY_BLOCK)));
        contact.setCover(cursor.getString(cursor.getColumnIndex(ContactProviders.COL_COVER)));
        contact.setFollow(cursor.getInt(cursor.getColumnIndex(ContactProviders.COL_FOLLOW)) == 1);
        contact.setDescription(cursor.getString(cursor.getColumnIndex(ContactProviders.COL_DESCRIPTION)));
        contact.setHidden_timeline(cursor.getInt(cursor.getColumnIndex(ContactProviders.COL_HIDDEN_TIMELINE)) == 1);
        contact.setFirstChar(cursor.getString(cursor.getColumnIndex(ContactProviders.COL_FIRST_CHAR)));

        contact.setDeleted(cursor.getInt(cursor.getColumnIndex(ContactProviders.COL_DELETED)) == 1);
        return contact;
    }

    /**
     * Returns true only when bulkInsert reports at least one inserted row; any exception while
     * building values or inserting is logged and gives false, since result stays 0.
     */
    public static boolean insertContacts(Context c, ContactList contacts) {
        int result = 0;

        try {
            // Fills one ContentValues per index from 0 to mapSize()-1 using get(i), so every slot
            // is set before bulkInsert sees the array.
            int count = contacts.mapSize();
            ContentValues[] values = new ContentValues[count];
            for (int i = 0; i < count; i++) {
                ContentValues value = new ContentValues();
                Contact con = contacts.get(i);
                value.put(ContactProviders.COL_ID, con.getId());
                // Enums are written by name() so parseFromCursor can read them back with valueOf;
                // a null type, gender or relationship throws here and aborts the whole batch.
                value.put(ContactProviders.COL_TYPE, con.getType().name());
                value.put(ContactProviders.COL_NAME, con.getName());
                value.put(ContactProviders.COL_NAME_UPPERCASE, con.getUppercaseName());
                value.put(ContactProviders.COL_AVATAR, con.getAvatar());
                value.put(ContactProviders.COL_MOD, con.getMood());
                value.put(ContactProviders.COL_TEL, con.getTel());
                value.put(ContactProviders.COL_ADDRESS, con.getAddress());
                value.put(ContactProviders.COL_DOB, con.getDob());
                value.put(ContactProviders.COL_GENDER, con.getGender().name());
                value.put(ContactProviders.COL_DISTANCE, con.getDistance());
                value.put(ContactProviders.COL_CHAT_ID, con.getChatId());
                value.put(ContactProviders.COL_ACTIVE_TIME, con.getActiveTime());
                // Booleans are stored as 1 or 0, matching the == 1 checks in parseFromCursor.
                value.put(ContactProviders.COL_BLOCK, con.getBlock() ? 1 : 0);
                value.put(ContactProviders.COL_BLOCKED, con.isBlocked() ? 1 : 0);
                value.put(ContactProviders.COL_RELATIONSHIP, con.getRelationship().name());
                value.put(ContactProviders.COL_KEY_BLOCK, con.getKeyBlock());
                value.put(ContactProviders.COL_COVER, con.getCover());
                value.put(ContactProviders.COL_FOLLOW, con.getFollow() ? 1 : 0);
                value.put(ContactProviders.COL_DESCRIPTION, con.getDescription());
                value.put(ContactProviders.COL_HIDDEN_TIMELINE, con.getHidden_timeline() ? 1 : 0);
                value.put(ContactProviders.COL_FIRST_CHAR, con.getFirstChar());
                value.put(ContactProviders.COL_DELETED, con.isDeleted() ? 1 : 0);
                values[i] = value;
            }
            result = c.getContentResolver().bulkInsert(ContactProviders.CONTENT_URI, values);
            AppLog.tagDatabase().i("Contact - insert contacts: " + result);
        } catch (Exception e) {
            AppLog.tagDatabase().e("Contact - insert contacts fail: " + e.toString());
        }
        return result > 0;
    }

    /**
     * Wraps the single contact in a new ContactList so it takes the same bulk path; the boolean
     * means the same as in insertContacts.
     */
    public static boolean insertContact(Context context, Contact contact) {
        ContactList contacts = new ContactList();
        contacts.insertOrUpdateWithoutEvent(contact);
        return insertContacts(context, contacts);
    }

    /**
     * Returns the contacts whose block flag is set, keyed by id and in ascending uppercase-name
     * order, which the LinkedHashMap keeps; the filter runs in Java over every row of the table.
     */
    public static Map<String, Contact> getBlockList(Context context) {
        Map<String, Contact> contacts = new LinkedHashMap<String, Contact>();
        try {
            Cursor cursor = context.getContentResolver().query(ContactProviders.CONTENT_URI, contactProjection, null,
                    null, ContactProviders.COL_NAME_UPPERCASE + " ASC");

            if (cursor != null) {
                // On an empty cursor moveToFirst leaves it after the last row, so the loop body
                // never runs and an empty map is returned.
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    try {
                        // A row that fails to parse, for example because of an unknown enum name,
                        // is skipped silently and the loop goes on.
                        Contact contact = parseFromCursor(cursor);
                        // A repeated id replaces the earlier value but keeps its first position in
                        // the map.
                        if (contact.getBlock())
                            contacts.put(contact.getId(), contact);
                    } catch (Exception e) {
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Failures outside the per-row catch, such as the query itself throwing, are logged
            // and leave the map as it was filled so far.
            AppLog.tagDatabase().detailError("Contact - get block list fail: " + e.toString());
        }
        return contacts;
    }

    /**
     * Returns the contacts that have neither the block nor the blocked flag, keyed by id in
     * ascending uppercase-name order; getBlockList checks only block, so a contact with only
     * blocked set appears in neither map.
     */
    public static Map<String, Contact> getContactList(Context context) {
        Map<String, Contact> contacts = new LinkedHashMap<String, Contact>();
        try {
            Cursor cursor = context.getContentResolver().query(ContactProviders.CONTENT_URI, contactProjection, null,
                    null, ContactProviders.COL_NAME_UPPERCASE + " ASC");
            if (cursor != null) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    try {
                        // Parse failures skip the row, as in getBlockList.
                        Contact contact = parseFromCursor(cursor);
                        if (!contact.getBlock() && !contact.isBlocked()) {
                            contacts.put(contact.getId(), contact);
                        }
                    } catch (Exception e) {
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            AppLog.tagDatabase().e("Contact - get contacts fail: " + e.toString());
        }
        return contacts;
    }

    /**
     * Returns the first row whose id equals msisdn, or null when none matches; nothing is caught
     * here, so a query failure or parse error reaches the caller. The finally closes the cursor on
     * both the return path and the throw path.
     */
    public static Contact getContact(Context context, String msisdn) {
        String where = ContactProviders.COL_ID + " = ?";
        // String.valueOf turns a null argument into the text "null" rather than binding SQL NULL.
        Cursor cursor = context.getContentResolver().query(ContactProviders.CONTENT_URI, contactProjection, where,
                new String[]{String.valueOf(msisdn)}, null);

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    return parseFromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Same lookup by the tel column; with no sort order, which row comes first when several share
     * a number is left to the provider.
     */
    public static Contact getContactViaTel(Context context, String tel) {
        String where = ContactProviders.COL_TEL + " = ?";
        Cursor cursor = context.getContentResolver().query(ContactProviders.CONTENT_URI, contactProjection, where,
                new String[]{String.valueOf(tel)}, null);

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    return parseFromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Same lookup by chat_id, with the same null result and exception behaviour as getContact.
     */
    public static Contact getContactWithChatID(Context context, String chat_id) {
        String where = ContactProviders.COL_CHAT_ID + " = ?";
        Cursor cursor = context.getContentResolver().query(ContactProviders.CONTENT_URI, contactProjection, where,
                new String[]{String.valueOf(chat_id)}, null);

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    return parseFromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Removes every row of the contact table and returns the count the provider reports.
     */
    public static int deleteAll(Context c) {
        return c.getContentResolver().delete(ContactProviders.CONTENT_URI, null, null);
    }

    /**
     * Deletes the row with the given id, bound as an argument; returns the number of rows removed,
     * 0 if none matched.
     */
    public static int delete(Context context, String msisdn) {
        String where = ContactProviders.COL_ID + " = ?";
        return context.getContentResolver().delete(ContactProviders.CONTENT_URI, where,
                new String[]{String.valueOf(msisdn)});
    }

    /**
     * Columns every contact query asks for; parseFromCursor reads each of them by name, and a
     * column missing here makes getColumnIndex return -1 and that read fail.
     */
    public static String[] contactProjection = new String[]{ContactProviders.COL_ID,
            ContactProviders.COL_TYPE, ContactProviders.COL_NAME,
            ContactProviders.COL_NAME_UPPERCASE, ContactProviders.COL_AVATAR,
            ContactProviders.COL_MOD, ContactProviders.COL_TEL,
            ContactProviders.COL_ADDRESS, ContactProviders.COL_DOB,
            ContactProviders.COL_GENDER, ContactProviders.COL_DISTANCE,
            ContactProviders.COL_CHAT_ID, ContactProviders.COL_ACTIVE_TIME,
            ContactProviders.COL_BLOCK, ContactProviders.COL_BLOCKED,
            ContactProviders.COL_RELATIONSHIP, ContactProviders.COL_KEY_BLOCK,
            ContactProviders.COL_COVER, ContactProviders.COL_FOLLOW,
            ContactProviders.COL_DESCRIPTION, ContactProviders.COL_HIDDEN_TIMELINE,
            ContactProviders.COL_FIRST_CHAR, ContactProviders.COL_DELETED,
    };

    /**
     * Table name, MIME type, content URI and column names shared by the write mapping, the
     * projection and parseFromCursor; changing a column string changes the column used by all
     * three.
     */
    public static class ContactProviders implements BaseColumns {
        public static final String TABLE = "contact";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vn.vinaphone.ott.contact";
        public static final Uri CONTENT_URI = Uri.parse("content://vn.briveren.ott.provider.AppContentProvider/contact");

        public static final String COL_ID = "id";
        public static final String COL_TYPE = "type";
        public static final String COL_NAME = "name";
        public static final String COL_NAME_UPPERCASE = "name_uppercase";
        public static final String COL_AVATAR = "avatar";
        /**
         * Holds the value read and written through setMood and getMood.
         */
        public static final String COL_MOD = "mod";
        public static final String COL_TEL = "tel";
        public static final String COL_ADDRESS = "address";
        public static final String COL_DOB = "dob";
        public static final String COL_GENDER = "gender";
        public static final String COL_DISTANCE = "distance";
        public static final String COL_CHAT_ID = "chat_id";
        public static final String COL_ACTIVE_TIME = "active_time";
        /**
         * block and blocked are separate flags: getBlockList checks only block, while
         * getContactList excludes rows with either one set.
         */
        public static final String COL_BLOCK = "block";
        public static final String COL_BLOCKED = "blocked";
        public static final String COL_RELATIONSHIP = "relationship";
        public static final String COL_KEY_BLOCK = "key_block";
        public static final String COL_COVER = "cover";
        public static final String COL_FOLLOW = "follow";
        public static final String COL_DESCRIPTION = "description";
        public static final String COL_HIDDEN_TIMELINE = "hidden_timeline";
        public static final String COL_FIRST_CHAR = "first_char";
        public static final String COL_DELETED = "deleted";
    }
}
