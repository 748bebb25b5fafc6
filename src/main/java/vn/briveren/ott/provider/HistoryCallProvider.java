/*
 * Keeps the call log in a history_call table, where one row groups repeated calls and a linked
 * history_call_detail row is written for each single call. insert first reads the newest row
 * through getLast. If the new call has the same SIP URI and call type and falls within five
 * minutes of that row, its counter and time are bumped through update; otherwise a new row is
 * inserted. Either way the detail row is then added with the resulting row id, and the delete
 * methods remove main rows before the detail rows keyed by the same ids.
 */
package vn.briveren.ott.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;

import vn.briveren.ott.model.historycall.HistoryCallInfo;
import vn.jalvaro.core.move.utilities.StringUtils;

public class HistoryCallProvider {
    public static class HistoryCallProviders implements BaseColumns {
        public static final String TABLE = "history_call";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vn.vinaphone.ott.history_call";
        public static final Uri CONTENT_URI = Uri.parse("content://vn.briveren.ott.provider.AppContentProvider/history_call");

        public static final String COL_ID = "id";
        public static final String COL_URI = "sip_id";
        public static final String COL_USER_ID = "user_id";
        public static final String COL_CALL_TYPE = "call_type";
        public static final String COL_NUMBER_CALL = "number_of_call";
        public static final String COL_LAST_CALL = "last_call_time";
        public static final String COL_DIAL_NUMBER = "dial_number";
        public static final String COL_TEMP_PHONE = "temp_phone";
    }

    /**
     * Nothing is recorded unless at least one of userId and dialNumber is non-empty; duration is
     * in seconds, as the * 1000 conversion shows, and call_time is in milliseconds.
     */
    public static final void insert(Context context, String sipUri, int callType, String userId, int duration,
                                    long call_time, String dialNumber, String tempPhone) {
        if (!StringUtils.isEmpty(userId) || !TextUtils.isEmpty(dialNumber)) {
            HistoryCallInfo lastHC = getLast(context);
            int rowId = 0;
            // A zero call_time is replaced by now minus the duration; for duration 90 that is the
            // current time minus 90000 ms.
            if (call_time == 0) {
                call_time = System.currentTimeMillis() - (duration * 1000);
            }
            // Merges into the newest row only when URI and type match and the gap is under 300000
            // ms: a gap of 120000 ms merges, while 300000 or more starts a new row.
            if (lastHC != null && lastHC.getSipUri().equals(sipUri) && lastHC.getCallType() == callType
                    && (call_time - lastHC.getLastCallTime()) < 5 * 60 * 1000/* 5phút */) {
                // The value returned by increaseNumberOfCall is written as the new count, and
                // call_time and tempPhone replace the row's previous values.
                update(context, lastHC.getRowId(), lastHC.increaseNumberOfCall(), call_time, tempPhone);
                rowId = lastHC.getRowId();
            } else {
                // A leading plus is stripped before storing, so "+123" becomes "123" and a lone
                // "+" is kept; this only happens on the new-row path.
                if (dialNumber != null && dialNumber.startsWith("+") && dialNumber.length() > 1) {
                    dialNumber = dialNumber.substring(1);
                }
                ContentValues value = new ContentValues();
                value.put(HistoryCallProviders.COL_URI, sipUri);
                value.put(HistoryCallProviders.COL_USER_ID, userId);
                value.put(HistoryCallProviders.COL_CALL_TYPE, callType);
                value.put(HistoryCallProviders.COL_NUMBER_CALL, 1);
                value.put(HistoryCallProviders.COL_LAST_CALL, call_time);
                value.put(HistoryCallProviders.COL_DIAL_NUMBER, dialNumber);
                value.put(HistoryCallProviders.COL_TEMP_PHONE, tempPhone);
                Uri uri = context.getContentResolver().insert(HistoryCallProviders.CONTENT_URI, value);
                // The new row id is parsed from the second path segment of the URI the provider
                // returns; a non-numeric segment throws, and nothing in this method catches it.
                rowId = Integer.valueOf(uri.getPathSegments().get(1));
            }
            // The detail row is written only for a positive id.
            if (rowId > 0) {
                HistoryCallDetailProvider.insert(context, rowId, duration, call_time, tempPhone);
            }
        }
    }

    /**
     * Overwrites the count, last-call time and temp phone of one row; exceptions are ignored.
     */
    public static final void update(Context context, int rowId, int numberCall, long call_time, String tempPhone) {
        try {
            String where = HistoryCallProviders.COL_ID + " = " + rowId;
            ContentValues value = new ContentValues();
            value.put(HistoryCallProviders.COL_NUMBER_CALL, numberCall);
            value.put(HistoryCallProviders.COL_LAST_CALL, call_time);
            value.put(HistoryCallProviders.COL_TEMP_PHONE, tempPhone);
            context.getContentResolver().update(HistoryCallProviders.CONTENT_URI, value, where, null);
        } catch (Exception e) {
        }
    }

    public static final void updateUserId(Context context, int rowId, String userId) {
        try {
            // Only touches the row if its user_id currently equals 0, so an id that is already set
            // is never overwritten.
            String where = HistoryCallProviders.COL_ID + " = " + rowId + " AND " + HistoryCallProviders.COL_USER_ID
                    + " = 0";
            ContentValues value = new ContentValues();
            value.put(HistoryCallProviders.COL_USER_ID, userId);
            context.getContentResolver().update(HistoryCallProviders.CONTENT_URI, value, where, null);
        } catch (Exception e) {
        }
    }

    /**
     * Index order used by every positional read below: 0 id, 1 sip_id, 2 user_id, 3 call type, 4
     * count, 5 last call, 6 dial number, 7 temp phone.
     */
    public static String[] projection = new String[] { HistoryCallProviders.COL_ID,
            HistoryCallProviders.COL_URI,
            HistoryCallProviders.COL_USER_ID,
            HistoryCallProviders.COL_CALL_TYPE,
            HistoryCallProviders.COL_NUMBER_CALL,
            HistoryCallProviders.COL_LAST_CALL,
            HistoryCallProviders.COL_DIAL_NUMBER,
            HistoryCallProviders.COL_TEMP_PHONE
    };

    /**
     * Sorts by last_call_time descending and appends LIMIT 1 to the order clause to fetch the
     * newest row; if no row exists, reading the columns fails and the catch returns null.
     */
    public static final HistoryCallInfo getLast(Context context) {
        Cursor cursor = context.getContentResolver().query(HistoryCallProviders.CONTENT_URI, projection, null, null,
                HistoryCallProviders.COL_LAST_CALL + " DESC" + " LIMIT 1");
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                HistoryCallInfo data = new HistoryCallInfo();
                data.setRowId(cursor.getInt(0));
                data.setSipUri(cursor.getString(1));
                data.setUserId(cursor.getString(2));
                data.setCallType(cursor.getInt(3));
                data.setNumberOfCall(cursor.getInt(4));
                data.setLastCallTime(cursor.getLong(5));
                data.setDialNumber(cursor.getString(6));
                data.setTempPhoneNumber(cursor.getString(7));
                return data;
            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return null;
    }

    /**
     * Reads one row by id with the same mapping as getLast; null when nothing matches or the read
     * fails.
     */
    public static final HistoryCallInfo get(Context context, int rowId) {
        String where = HistoryCallProviders.COL_ID + " = " + rowId;
        Cursor cursor = context.getContentResolver()
                .query(HistoryCallProviders.CONTENT_URI, projection, where, null, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                HistoryCallInfo data = new HistoryCallInfo();
                data.setRowId(cursor.getInt(0));
                data.setSipUri(cursor.getString(1));
                data.setUserId(cursor.getString(2));
                data.setCallType(cursor.getInt(3));
                data.setNumberOfCall(cursor.getInt(4));
                data.setLastCallTime(cursor.getLong(5));
                data.setDialNumber(cursor.getString(6));
                data.setTempPhoneNumber(cursor.getString(7));
                return data;
            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns up to 100 rows, newest first, limited to call_type 0 when isNumber is true; rows
     * whose isNull() is true are left out. A null cursor or any read error gives null instead of a
     * partial list.
     */
    public static final ArrayList<HistoryCallInfo> get(Context context, boolean isNumber) {
        String where = "";

        if (isNumber) {
            where += HistoryCallProviders.COL_CALL_TYPE + " = 0";
        }

        Cursor cursor = context.getContentResolver().query(HistoryCallProviders.CONTENT_URI, projection, where, null,
                HistoryCallProviders.COL_LAST_CALL + " DESC" + " LIMIT 100");
        ArrayList<HistoryCallInfo> data = null;
        if (cursor != null) {
            try {
                data = new ArrayList<HistoryCallInfo>();
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    HistoryCallInfo d = new HistoryCallInfo();
                    d.setRowId(cursor.getInt(0));
                    d.setSipUri(cursor.getString(1));
                    d.setUserId(cursor.getString(2));
                    d.setCallType(cursor.getInt(3));
                    d.setNumberOfCall(cursor.getInt(4));
                    d.setLastCallTime(cursor.getLong(5));
                    d.setDialNumber(cursor.getString(6));
                    d.setTempPhoneNumber(cursor.getString(7));
                    if (!d.isNull())
                        data.add(d);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                return null;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return data;
    }

    /**
     * Collects the ids of every row with the given sip_id, for passing to the list delete; empty
     * when none match, null on a null cursor or a read error.
     */
    public static final ArrayList<Integer> getForDelete(Context context, String sipUri) {
        String where = HistoryCallProviders.COL_URI + " = ?";
        Cursor cursor = context.getContentResolver().query(HistoryCallProviders.CONTENT_URI,
                new String[] { HistoryCallProviders.COL_ID }, where, new String[] { String.valueOf(sipUri) }, null);
        if (cursor != null) {
            try {
                ArrayList<Integer> array = new ArrayList<Integer>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    array.add(cursor.getInt(0));
                    cursor.moveToNext();
                }
                return array;
            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return null;
    }

    /**
     * Removes the main row, then its detail rows; the first delete is not guarded, so if it throws
     * the details are left untouched.
     */
    public static final void delete(Context context, int rowId) {
        String where = HistoryCallProviders.COL_ID + " = " + rowId;
        context.getContentResolver().delete(HistoryCallProviders.CONTENT_URI, where, null);
        HistoryCallDetailProvider.delete(context, rowId);
    }

    public static final void delete(Context context, ArrayList<Integer> arrayList) {
        try {
            // The list prints as "[4, 5]" and becomes "(4, 5)"; the same list then removes the
            // matching detail rows by hc_id.
            String where = HistoryCallProviders.COL_ID + " IN " + arrayList.toString().replace("[", "(")
                    .replace("]", ")");
            context.getContentResolver().delete(HistoryCallProviders.CONTENT_URI, where, null);
            HistoryCallDetailProvider.delete(context, arrayList);
        } catch (Exception e) {
        }
    }

    public static void deleteByUserId(Context context, int userId) {
    }

    /**
     * Clears both tables; the returned count covers only the deleted detail rows.
     */
    public static int deleteAll(Context c) {
        c.getContentResolver().delete(HistoryCallProviders.CONTENT_URI, null, null);
        return c.getContentResolver().delete(HistoryCallDetailProvider.HistoryCallDetailProviders.CONTENT_URI, null, null);
    }
}
