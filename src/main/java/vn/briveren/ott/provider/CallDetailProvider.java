/*
 * Maps Call objects to and from rows of the call_detail table, reached through a ContentResolver
 * at CONTENT_URI. CallDetailProviders holds the table, URI and column names. callProjection lists
 * every column so parseFromCursor can look each one up by name, and insertCalls writes the same
 * columns back. Booleans are stored as 1 or 0 and the call type as its enum name, so reading
 * reverses what insertCalls writes. The query helpers return LinkedHashMaps keyed by call id, and
 * the delete helpers return the row count reported by the resolver.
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
import vn.briveren.ott.model.Call;
import vn.briveren.ott.model.CallList;

public class CallDetailProvider {

	/**
	 * The queries here filter and key on the id column, not on the _ID column inherited from
	 * BaseColumns.
	 */
	public static class CallDetailProviders implements BaseColumns {
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vn.vinaphone.ott.call_detail";

		public static final String TABLE = "call_detail";
		public static final Uri CONTENT_URI = Uri.parse("content://vn.briveren.ott.provider.AppContentProvider/call_detail");

		public static final String COL_ID = "id";
		public static final String COL_CALLER_ID = "caller_id";
		public static final String COL_CALLER_NAME = "caller_name";
		public static final String COL_CALLER_AVATAR = "caller_avatar";
		public static final String COL_CALLER_TEL = "caller_tel";
		public static final String COL_CALLEE_ID = "callee_id";
		public static final String COL_CALLEE_NAME = "callee_name";
		public static final String COL_CALLEE_AVATAR = "callee_avatar";
		public static final String COL_CALLEE_TEL = "callee_tel";
		public static final String COL_START_TIME = "start_time";
		public static final String COL_TYPE = "type";
		public static final String COL_DURATION = "duration";
		public static final String COL_SEEN = "seen";
		public static final String COL_TEMP_PHONE = "temp_phone";
		public static final String COL_CALLER_TYPE = "caller_type";
		public static final String COL_CALLEE_TYPE = "callee_type";
		public static final String COL_CALL_FROM_ME = "call_from_me";
		public static final String COL_CALL_END_STATE = "call_end_state";
		public static final String COL_CALL_END_TYPE_LOCAL = "call_end_type_local";
		public static final String COL_MERGE_ID = "merge_id";
	}
	
	/**
	 * Lists all twenty columns declared above. A new column must also be added here before
	 * parseFromCursor reads it, because getColumnIndex returns -1 for a column missing from the
	 * projection.
	 */
	public static String[] callProjection = {
			CallDetailProviders.COL_ID,
			CallDetailProviders.COL_CALLER_ID,
			CallDetailProviders.COL_CALLER_NAME,
			CallDetailProviders.COL_CALLER_AVATAR,
			CallDetailProviders.COL_CALLER_TEL,
			CallDetailProviders.COL_CALLEE_ID,
			CallDetailProviders.COL_CALLEE_NAME,
			CallDetailProviders.COL_CALLEE_AVATAR,
			CallDetailProviders.COL_CALLEE_TEL,
			CallDetailProviders.COL_START_TIME,
			CallDetailProviders.COL_TYPE,
			CallDetailProviders.COL_DURATION,
			CallDetailProviders.COL_SEEN,
			CallDetailProviders.COL_TEMP_PHONE,
			CallDetailProviders.COL_CALLER_TYPE,
			CallDetailProviders.COL_CALLEE_TYPE,
			CallDetailProviders.COL_CALL_FROM_ME,
			CallDetailProviders.COL_CALL_END_STATE,
			CallDetailProviders.COL_CALL_END_TYPE_LOCAL,
			CallDetailProviders.COL_MERGE_ID
	};

	/**
	 * Reads only the current row; the caller must position the cursor first. Call.Type.valueOf
	 * throws when the stored text matches no constant, and the list queries catch that for each
	 * row.
	 */
	private static Call parseFromCursor(Cursor cursor) {
		Call call = new Call(cursor.getString(cursor.getColumnIndex(CallDetailProviders.COL_ID)));
		call.setCallerId(cursor.getString(cursor.getColumnIndex(CallDetailProviders.COL_CALLER_ID)));
		call.setCallerName(cursor.getString(cursor.getColumnIndex(CallDetailProviders.COL_CALLER_NAME)));
		call.setCallerAvatar(cursor.getString(cursor.getColumnIndex(CallDetailProviders.COL_CALLER_AVATAR)));
		call.setCallerTel(cursor.getString(cursor.getColumnIndex(CallDetailProviders.COL_CALLER_TEL)));
		call.setCalleeId(cursor.getString(cursor.getColumnIndex(CallDetailProviders.COL_CALLEE_ID)));
		call.setCalleeName(cursor.getString(cursor.getColumnIndex(CallDetailProviders.COL_CALLEE_NAME)));
		call.setCalleeAvatar(cursor.getString(cursor.getColumnIndex(CallDetailProviders.COL_CALLEE_AVATAR)));
		call.setCalleeTel(cursor.getString(cursor.getColumnIndex(CallDetailProviders.COL_CALLEE_TEL)));
		call.setStartTime(cursor.getLong(cursor.getColumnIndex(CallDetailProviders.COL_START_TIME)));
		// Reverses the getType().name() written by insertCalls. The stored text must match a
		// constant exactly, including case.
		call.setType(Call.Type.valueOf(cursor.getString(cursor.getColumnIndex(CallDetailProviders.COL_TYPE))));
		call.setDuration(cursor.getInt(cursor.getColumnIndex(CallDetailProviders.COL_DURATION)));
		// Any stored value other than 1, such as 0 or 2, reads as false. insertCalls writes only 1
		// or 0.
		call.setSeen(cursor.getInt(cursor.getColumnIndex(CallDetailProviders.COL_SEEN)) == 1);
		call.setTempPhone(cursor.getString(cursor.getColumnIndex(CallDetailProviders.COL_TEMP_PHONE)));
		call.setCallerType(cursor.getInt(cursor.getColumnIndex(CallDetailProviders.COL_CALLER_TYPE)));
		call.setCalleeType(cursor.getInt(cursor.getColumnIndex(CallDetailProviders.COL_CALLEE_TYPE)));
		call.setCallFromMe(cursor.getInt(cursor.getColumnIndex(CallDetailProviders.COL_CALL_FROM_ME)) == 1);
		call.setCallEndState(cursor.getInt(cursor.getColumnIndex(CallDetailProviders.COL_CALL_END_STATE)));
		call.setCallEndTypeLocal(cursor.getInt(cursor.getColumnIndex(CallDetailProviders.COL_CALL_END_TYPE_LOCAL)));
		call.setMergeId(cursor.getString(cursor.getColumnIndex(CallDetailProviders.COL_MERGE_ID)));
		return call;
	}

	/**
	 * Builds one ContentValues per call, in list order, and sends them all in a single bulkInsert.
	 * Returns true only when the resolver reports at least one inserted row. Any exception, such
	 * as a null type reaching getType().name(), is logged and leaves count at 0, so the result is
	 * false.
	 */
	public static boolean insertCalls(Context context, CallList calls) {
		int count = 0;
		try {
			int size = calls.mapSize();
			ContentValues[] valuesArray = new ContentValues[size];
			for (int i = 0; i < size; i++) {
				ContentValues values = new ContentValues();
				Call call = calls.get(i);
				values.put(CallDetailProviders.COL_ID, call.getId());
				values.put(CallDetailProviders.COL_CALLER_ID, call.getCallerId());
				values.put(CallDetailProviders.COL_CALLER_NAME, call.getCallerName());
				values.put(CallDetailProviders.COL_CALLER_AVATAR, call.getCallerAvatar());
				values.put(CallDetailProviders.COL_CALLER_TEL, call.getCallerTel());
				values.put(CallDetailProviders.COL_CALLEE_ID, call.getCalleeId());
				values.put(CallDetailProviders.COL_CALLEE_NAME, call.getCalleeName());
				values.put(CallDetailProviders.COL_CALLEE_AVATAR, call.getCalleeAvatar());
				values.put(CallDetailProviders.COL_CALLEE_TEL, call.getCalleeTel());
				values.put(CallDetailProviders.COL_START_TIME, call.getStartTime());
				values.put(CallDetailProviders.COL_TYPE, call.getType().name());
				values.put(CallDetailProviders.COL_DURATION, call.getDuration());
				values.put(CallDetailProviders.COL_SEEN, call.isSeen() ? 1 : 0);
				values.put(CallDetailProviders.COL_TEMP_PHONE, call.getTempPhone());
				values.put(CallDetailProviders.COL_CALLER_TYPE, call.getCallerType());
				values.put(CallDetailProviders.COL_CALLEE_TYPE, call.getCalleeType());
				values.put(CallDetailProviders.COL_CALL_FROM_ME, call.isCallFromMe() ? 1 : 0);
				values.put(CallDetailProviders.COL_CALL_END_STATE, call.getCallEndState());
				values.put(CallDetailProviders.COL_CALL_END_TYPE_LOCAL, call.getCallEndTypeLocal());
				values.put(CallDetailProviders.COL_MERGE_ID, call.getMergeId());
				valuesArray[i] = values;
			}
			count = context.getContentResolver().bulkInsert(
					CallDetailProviders.CONTENT_URI, valuesArray);
			AppLog.tagDatabase().detailInfo("Call detail - insert calls: " + count);
		} catch (Exception e) {
			AppLog.tagDatabase().detailError("Call detail - insert calls fail: " + e.toString());
		}
		return count > 0;
	}
	
	/**
	 * Wraps the single call in a one-element CallList and returns the result of insertCalls.
	 */
	public static boolean insertOrUpdateCall(Context context, Call call) {
		CallList list = new CallList();
		list.add(call);
		return insertCalls(context, list);
	}

	/**
	 * Queries every row in the provider's default order. On an empty result moveToFirst fails and
	 * isAfterLast is already true, so the loop is skipped. A row that fails to parse is logged and
	 * skipped. A failed query yields an empty map, not null.
	 */
	public static Map<String, Call> getAllCalls(Context context) {
		Map<String, Call> callMap = new LinkedHashMap<String, Call>();
		try {
			Cursor cursor = context.getContentResolver().query(
					CallDetailProviders.CONTENT_URI, callProjection, null, null,
					null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					try {
						Call call = parseFromCursor(cursor);
						// The LinkedHashMap keeps cursor order. A repeated id replaces the earlier
						// Call but keeps the position of the first row.
						callMap.put(call.getId(), call);
					} catch (Exception e) {
						AppLog.tagDatabase().detailError(e.getMessage());
					}
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception e) {
			AppLog.tagDatabase().detailError("Call - get call list fail: " + e.getMessage());
		}
		return callMap;
	}
	
	/**
	 * Unlike the list queries, this method has no catch, so a query or parse failure reaches the
	 * caller; the finally still closes the cursor. String.valueOf turns a null id into the text
	 * "null". Returns null when no row matches, and only the first row when several match.
	 */
	public static Call getCall(Context context, String id) {
		String where = CallDetailProviders.COL_ID + " = ?";
		Cursor cursor = context.getContentResolver().query(
				CallDetailProviders.CONTENT_URI, callProjection, where,
				new String[] { String.valueOf(id) }, null);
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
	 * Walks the rows the same way as getAllCalls, but keeps only rows whose merge_id equals
	 * mergeId. A null mergeId becomes the text "null" and matches only that text.
	 */
	public static Map<String, Call> getCallListWithMergeId(Context context, String mergeId) {
		Map<String, Call> callMap = new LinkedHashMap<>();
		String where = CallDetailProviders.COL_MERGE_ID + " = ?";
		try {
			Cursor cursor = context.getContentResolver().query(
					CallDetailProviders.CONTENT_URI, callProjection, where,
					new String[] { String.valueOf(mergeId) }, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					try {
						Call call = parseFromCursor(cursor);
						callMap.put(call.getId(), call);
					} catch (Exception e) {
						AppLog.tagDatabase().detailError(e.getMessage());
					}
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception e) {
			AppLog.tagDatabase().detailError(mergeId + " Call - get call list with merge id fail: " + e.getMessage());
		}
		return callMap;
	}

	/**
	 * A null selection matches every row, so all rows are deleted. Returns the count the resolver
	 * reports; exceptions are not caught here.
	 */
	public static int deleteAll(Context context) {
		return context.getContentResolver().delete(
				CallDetailProviders.CONTENT_URI, null, null);
	}

	/**
	 * Removes the rows whose id equals the given id and returns how many were deleted, or 0 if
	 * none matched.
	 */
	public static int delete(Context context, String id) {
		String where = CallDetailProviders.COL_ID + " = ?";
		return context.getContentResolver().delete(
				CallDetailProviders.CONTENT_URI, where, new String[] { String.valueOf(id) });
	}
}
