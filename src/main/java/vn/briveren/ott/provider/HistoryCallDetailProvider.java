/*
 * Stores per-call detail rows (duration, call time, temporary phone) that hang off a history_call
 * row through hc_id, using the content URI below. HistoryCallProvider writes one detail row per
 * logged call and removes details by the same ids it removes main rows with. Most methods swallow
 * exceptions, so callers get no signal when a write or delete fails.
 */
package vn.briveren.ott.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;

import vn.briveren.ott.model.historycall.HistoryCallDetailInfo;

public class HistoryCallDetailProvider {
    public static class HistoryCallDetailProviders implements BaseColumns {
        public static final String TABLE = "history_call_detail";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vn.vinaphone.ott.history_call_detail";
        public static final Uri CONTENT_URI = Uri.parse("content://vn.briveren.ott.provider.AppContentProvider/history_call_detail");

        public static final String COL_ID = "id";
        public static final String COL_HC_ID = "hc_id";
        public static final String COL_CALL_DURATION = "call_duration";
        public static final String COL_CALL_TIME = "call_time";
        public static final String COL_TEMP_PHONE = "temp_phone";
    }

    /**
     * Adds one detail row and lets the provider assign its id; any exception is ignored, so a
     * failed insert leaves only the parent row.
     */
    public static void insert(Context context, int hc_id, int duration, long call_time, String tempPhone) {
        try {
            ContentValues value = new ContentValues();
            value.put(HistoryCallDetailProviders.COL_HC_ID, hc_id);
            value.put(HistoryCallDetailProviders.COL_CALL_DURATION, duration);
            value.put(HistoryCallDetailProviders.COL_CALL_TIME, call_time);
            value.put(HistoryCallDetailProviders.COL_TEMP_PHONE, tempPhone);

            context.getContentResolver().insert(HistoryCallDetailProviders.CONTENT_URI, value);
        } catch (Exception e) {
        }
    }

    public static void delete(Context context, int hc_id) {
        try {
            // hc_id is an int, so concatenating it into the clause yields a plain numeric
            // comparison such as hc_id = 42.
            String where = HistoryCallDetailProviders.COL_HC_ID + " = " + hc_id;
            context.getContentResolver().delete(HistoryCallDetailProviders.CONTENT_URI, where, null);
        } catch (Exception e) {
        }
    }

    public static void delete(Context context, ArrayList<Integer> arrayList) {
        try {
            // ArrayList.toString gives "[3, 7, 9]", which the two replaces turn into "(3, 7, 9)",
            // giving the clause hc_id IN (3, 7, 9).
            String where = HistoryCallDetailProviders.COL_HC_ID + " IN " + arrayList.toString().replace("[", "(")
                    .replace("]", ")");
            context.getContentResolver().delete(HistoryCallDetailProviders.CONTENT_URI, where, null);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes all detail rows and returns the count the provider reports.
     */
    public static int deleteAll(Context c) {
        return c.getContentResolver().delete(HistoryCallDetailProviders.CONTENT_URI, null, null);
    }

    /**
     * The column order here fixes the indexes that get reads: 0 id, 1 hc_id, 2 duration, 3 call
     * time, 4 temp phone.
     */
    public static String[] projection = new String[] { HistoryCallDetailProviders.COL_ID,
            HistoryCallDetailProviders.COL_HC_ID,
            HistoryCallDetailProviders.COL_CALL_DURATION,
            HistoryCallDetailProviders.COL_CALL_TIME,
            HistoryCallDetailProviders.COL_TEMP_PHONE
    };

    /**
     * Returns the details of one history row, newest call time first; an empty result gives an
     * empty list, while a null cursor or any read error gives null. The finally closes the cursor
     * on every path.
     */
    public static final ArrayList<HistoryCallDetailInfo> get(Context context, int hc_id) {
        Cursor cursor = null;
        try {
            String where = HistoryCallDetailProviders.COL_HC_ID + " = " + hc_id;
            cursor = context.getContentResolver().query(HistoryCallDetailProviders.CONTENT_URI, projection, where,
                    null, HistoryCallDetailProviders.COL_CALL_TIME + " DESC");

            if (cursor != null) {
                ArrayList<HistoryCallDetailInfo> d = new ArrayList<HistoryCallDetailInfo>();
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    HistoryCallDetailInfo data = new HistoryCallDetailInfo();
                    data.setRowId(cursor.getInt(0));
                    data.setHcId(cursor.getInt(1));
                    data.setCallDuration(cursor.getInt(2));
                    data.setCallTime(cursor.getLong(3));
                    data.setTempPhoneNumber(cursor.getString(4));
                    d.add(data);
                    cursor.moveToNext();
                }
                return d;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
}
