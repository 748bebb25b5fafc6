/*
 * Maps TempPhone objects to and from rows of the lease table, which is reached through the app
 * content provider URI. Writes turn each phone into ContentValues, with the tariff serialized to
 * Gson JSON, and send the batch through bulkInsert. Reads query with leaseProjection and rebuild
 * each row through parseFromCursor. Every method is static and uses its Context only to reach the
 * ContentResolver, so the stored table is the only state shared between calls.
 */
package vn.briveren.ott.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.model.lease.Tariff;
import vn.briveren.ott.model.lease.TempPhone;

public class LeaseProvider {
    /**
     * insertTempPhones writes by these column names and parseFromCursor reads by them, so a rename
     * must be made on both sides.
     */
    public static class LeaseProviders implements BaseColumns {
        public static final String TABLE = "lease";
        public static final Uri CONTENT_URI = Uri.parse("content://vn.briveren.ott.provider.AppContentProvider/" + TABLE);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vn.vinaphone.ott.lease";

        public static final String COL_NUMBER = "number";
        public static final String COL_PHONE = "phone";
        public static final String COL_ALIAS = "alias";
        public static final String COL_STATUS = "status";
        public static final String COL_TARIFF = "tariff";
        public static final String COL_IS_DEFAULT = "is_default";
        public static final String COL_CREATE_DATE = "create_date";
        public static final String COL_EXPIRE_DATE = "expire_date";
    }

    /**
     * Every query here requests exactly these columns. parseFromCursor finds each one by name, and
     * getColumnIndex returns -1 for a name the cursor lacks, so any column that is parsed must
     * also be listed.
     */
    public static String leaseProjection [] = new String[] {
            LeaseProviders.COL_NUMBER,
            LeaseProviders.COL_PHONE,
            LeaseProviders.COL_ALIAS,
            LeaseProviders.COL_STATUS,
            LeaseProviders.COL_TARIFF,
            LeaseProviders.COL_IS_DEFAULT,
            LeaseProviders.COL_CREATE_DATE,
            LeaseProviders.COL_EXPIRE_DATE,
    };

    /**
     * Reads the row at the cursor's current position and does not move the cursor. The tariff
     * comes back as its stored JSON text. is_default is true only for the value 1.
     */
    private static TempPhone parseFromCursor(Cursor cursor) {
        TempPhone temPhone = new TempPhone();

        temPhone.setNumber(cursor.getString(cursor.getColumnIndex(LeaseProviders.COL_NUMBER)));
        temPhone.setPhone(cursor.getString(cursor.getColumnIndex(LeaseProviders.COL_PHONE)));
        temPhone.setAlias(cursor.getString(cursor.getColumnIndex(LeaseProviders.COL_ALIAS)));
        temPhone.setStatus(cursor.getInt(cursor.getColumnIndex(LeaseProviders.COL_STATUS)));

        temPhone.setTariff(cursor.getString(cursor.getColumnIndex(LeaseProviders.COL_TARIFF)));
        temPhone.setDefault(cursor.getInt(cursor.getColumnIndex(LeaseProviders.COL_IS_DEFAULT)) == 1);
        temPhone.setCreateDate(cursor.getLong(cursor.getColumnIndex(LeaseProviders.COL_CREATE_DATE)));
        temPhone.setExpireDate(cursor.getLong(cursor.getColumnIndex(LeaseProviders.COL_EXPIRE_DATE)));


        return temPhone;
    }

    /**
     * Builds one ContentValues per phone, in list order, and writes them all with a single
     * bulkInsert. Returns true only when the resolver reports more than zero rows. Any exception,
     * for example from a null list, is logged and gives false.
     */
    public static boolean insertTempPhones(Context context, ArrayList<TempPhone> tempPhones) {
        int insert = 0;
        try {
            ContentValues[] cvs = new ContentValues[tempPhones.size()];

            ContentValues cv;
            for(int i  = 0; i < tempPhones.size(); i++) {
                cv = new ContentValues();
                TempPhone temPhone = tempPhones.get(i);

                cv.put(LeaseProviders.COL_NUMBER, temPhone.getNumber());
                cv.put(LeaseProviders.COL_PHONE, temPhone.getPhone());
                cv.put(LeaseProviders.COL_ALIAS, temPhone.getAlias());
                cv.put(LeaseProviders.COL_STATUS, temPhone.getStatus());
                // A null tariff is stored as the text null, because that is what Gson.toJson
                // returns for null.
                cv.put(LeaseProviders.COL_TARIFF, toJsonTariff(temPhone.getTariff()));
                cv.put(LeaseProviders.COL_IS_DEFAULT, temPhone.isDefault()? 1 : 0);
                cv.put(LeaseProviders.COL_CREATE_DATE, temPhone.getCreateDate());
                cv.put(LeaseProviders.COL_EXPIRE_DATE, temPhone.getExpireDate());

                cvs[i] = cv;
            }

            insert = context.getContentResolver().bulkInsert(LeaseProviders.CONTENT_URI, cvs);
            AppLog.tagDatabase().i("TempPhone - insert TempPhones: " + insert);
        } catch (Exception e) {
            AppLog.tagDatabase().e("TempPhone - insert TempPhones fail: " + e.toString());
        }

        return insert > 0;
    }

    /**
     * Wraps the phone in a one-element list so the single insert uses the batch mapping and the
     * same return rule.
     */
    public static boolean insertTempPhone(Context context, TempPhone tempPhone) {
        ArrayList<TempPhone> tempPhones = new ArrayList<>();
        tempPhones.add(tempPhone);

        return insertTempPhones(context, tempPhones);
    }

    /**
     * Returns every row keyed by number, in the order the cursor yields them, since no sort order
     * is given. For a duplicate number the later row replaces the value but keeps the first key's
     * position. Rows that fail to parse are skipped silently.
     */
    public static Map<String, TempPhone> getAllTemPhones(Context context) {
        Map<String, TempPhone> tempPhoneMap = new LinkedHashMap<>();
        try {
            Cursor cursor = context.getContentResolver().query(LeaseProviders.CONTENT_URI, leaseProjection, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    try {
                        TempPhone temPhone = parseFromCursor(cursor);
                        tempPhoneMap.put(temPhone.getNumber(), temPhone);
                    } catch (Exception e) {

                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            AppLog.tagDatabase().e("TempPhone - get chats fail: " + e.toString());
        }

        return tempPhoneMap;
    }

    /**
     * Returns the first row with a matching number, or null. String.valueOf turns a null number
     * into the text "null", which is then matched literally. Parse errors propagate, but the
     * finally block still closes the cursor.
     */
    public static TempPhone getTempPhone(Context context, String number) {
        TempPhone temPhone = null;

        String selection = LeaseProviders.COL_NUMBER + " = ?";
        String[] selectionArgs = new String[] {String.valueOf(number)};
        Cursor cursor = context.getContentResolver().query(LeaseProviders.CONTENT_URI, leaseProjection, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    temPhone = parseFromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return temPhone;
    }

    public static int delete(Context context, String number) {
        String where = LeaseProviders.COL_NUMBER + " = ?";
        // Returns the number of rows deleted, which is 0 when no row has that number.
        return context.getContentResolver().delete(LeaseProviders.CONTENT_URI, where, new String[] {String.valueOf(number)});
    }

    /**
     * A null selection removes every lease row.
     */
    public static int deleteAll(Context context) {
        return context.getContentResolver().delete(LeaseProviders.CONTENT_URI, null, null);
    }


    public static String toJsonTariff(Tariff tariff) {
        Gson gson = new Gson();
        return gson.toJson(tariff);
    }
}
