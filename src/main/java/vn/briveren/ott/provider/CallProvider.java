/*
 * Stores call log entries through the app's content provider and reads them back as Call objects.
 * Writes go through insertCallList. For each call it takes the other party's number and looks up
 * the newest and oldest stored rows. A call that falls within the merge window of either row and
 * has the same number updates that row instead of adding a new one. Every call is then passed on
 * to CallDetailProvider. Reads map each cursor row to a Call by column name, and deletes clear the
 * detail rows before the call rows.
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
import vn.briveren.ott.model.call.SortCall;
import vn.jalvaro.core.move.utilities.StringUtils;

public class CallProvider {

  /**
   * Width of the merge window: 10 × 60 × 1000 = 600,000. It is compared against differences of
   * start_time values, so it means ten minutes when those values are milliseconds.
   */
  public static final long MERGE_TIME = 10 * 60 * 1000;

  /**
   * Columns requested by every query here. parseFromCursor looks each one up by name, so their
   * order does not matter, but every column it reads must stay listed or getColumnIndex gives -1
   * and the getter fails.
   */
  public static String[] callProjection = {CallProviders.COL_ID,
      CallProviders.COL_CALLER_ID,
      CallProviders.COL_CALLER_NAME,
      CallProviders.COL_CALLER_AVATAR,
      CallProviders.COL_CALLER_TEL,
      CallProviders.COL_CALLEE_ID,
      CallProviders.COL_CALLEE_NAME,
      CallProviders.COL_CALLEE_AVATAR,
      CallProviders.COL_CALLEE_TEL,
      CallProviders.COL_START_TIME,
      CallProviders.COL_TYPE,
      CallProviders.COL_DURATION,
      CallProviders.COL_SEEN,
      CallProviders.COL_TEMP_PHONE,
      CallProviders.COL_CALLER_TYPE,
      CallProviders.COL_CALLEE_TYPE,
      CallProviders.COL_CALL_FROM_ME,
      CallProviders.COL_CALL_END_STATE,
      CallProviders.COL_CALL_END_TYPE_LOCAL,
      CallProviders.COL_NUMBER_OF_CALL,
      CallProviders.COL_MERGE_ID,
      CallProviders.COL_ID_AUTO_INCREASE};

  /**
   * Builds a Call from the cursor's current row, so the caller must have moved the cursor onto a
   * row first. The flags seen and call_from_me are true only when stored as 1. The type column
   * must hold an exact Call.Type constant name, since valueOf throws on any other text, including
   * null.
   */
  private static Call parseFromCursor(Cursor cursor) {
    Call call = new Call(cursor.getString(cursor.getColumnIndex(CallProviders.COL_ID)));
	  call.setCallerId(cursor.getString(cursor.getColumnIndex(CallProviders.COL_CALLER_ID)));
	  call.setCallerName(cursor.getString(cursor.getColumnIndex(CallProviders.COL_CALLER_NAME)));
	  call.setCallerAvatar(cursor.getString(cursor.getColumnIndex(CallProviders.COL_CALLER_AVATAR)));
	  call.setCallerTel(cursor.getString(cursor.getColumnIndex(CallProviders.COL_CALLER_TEL)));
	  call.setCalleeId(cursor.getString(cursor.getColumnIndex(CallProviders.COL_CALLEE_ID)));
	  call.setCalleeName(cursor.getString(cursor.getColumnIndex(CallProviders.COL_CALLEE_NAME)));
	  call.setCalleeAvatar(cursor.getString(cursor.getColumnIndex(CallProviders.COL_CALLEE_AVATAR)));
	  call.setCalleeTel(cursor.getString(cursor.getColumnIndex(CallProviders.COL_CALLEE_TEL)));
	  call.setStartTime(cursor.getLong(cursor.getColumnIndex(CallProviders.COL_START_TIME)));
	  call.setType(Call.Type.valueOf(cursor.getString(cursor.getColumnIndex(CallProviders.COL_TYPE))));
	  call.setDuration(cursor.getInt(cursor.getColumnIndex(CallProviders.COL_DURATION)));
	  call.setSeen(cursor.getInt(cursor.getColumnIndex(CallProviders.COL_SEEN)) == 1);
	  call.setTempPhone(cursor.getString(cursor.getColumnIndex(CallProviders.COL_TEMP_PHONE)));
	  call.setCallerType(cursor.getInt(cursor.getColumnIndex(CallProviders.COL_CALLER_TYPE)));
	  call.setCalleeType(cursor.getInt(cursor.getColumnIndex(CallProviders.COL_CALLEE_TYPE)));
	  call.setCallFromMe(cursor.getInt(cursor.getColumnIndex(CallProviders.COL_CALL_FROM_ME)) == 1);
	  call.setCallEndState(cursor.getInt(cursor.getColumnIndex(CallProviders.COL_CALL_END_STATE)));
    call.setCallEndTypeLocal(cursor.getInt(cursor.getColumnIndex(CallProviders.COL_CALL_END_TYPE_LOCAL)));
	  call.setNumberOfCall(cursor.getInt(cursor.getColumnIndex(CallProviders.COL_NUMBER_OF_CALL)));
	  call.setMergeId(cursor.getString(cursor.getColumnIndex(CallProviders.COL_MERGE_ID)));
	  call.setIdAutoIncrease(cursor.getInt(cursor.getColumnIndex(CallProviders.COL_ID_AUTO_INCREASE)));
	  return call;
  }

  /**
   * For each call in the list, writes a new row or folds the call into an existing row, then
   * mirrors it to the detail table. The newest and oldest rows are queried again on every pass, so
   * a call can merge with a row written earlier in the same loop. Any exception ends the loop at
   * that call and is only logged, so the calls after it are not stored.
   */
  public static void insertCallList(Context context, CallList callList) {
    // Sorting first fixes the order in which calls reach the merge checks below, which decides
    // which rows they merge into.
    callList.sortByType(new SortCall());

    try {
      for (int i = 0; i < callList.mapSize(); i++) {

        ContentValues content = new ContentValues();

        Call call = callList.get(i);
        if (call == null) {
          AppLog.tagApp().detailError("object null");
        }
        if (StringUtils.isEmpty(call.getId())) {
          AppLog.tagApp().detailError("id null");
        }
        // id_auto_increase is not written, so inserts let the store assign it and updates keep the
        // target row's value. On a merge, the row's id is overwritten with the incoming call's id.
        content.put(CallProviders.COL_ID, call.getId());
        content.put(CallProviders.COL_CALLER_ID, call.getCallerId());
        content.put(CallProviders.COL_CALLER_NAME, call.getCallerName());
        content.put(CallProviders.COL_CALLER_AVATAR, call.getCallerAvatar());
        content.put(CallProviders.COL_CALLER_TEL, call.getCallerTel());
        content.put(CallProviders.COL_CALLEE_ID, call.getCalleeId());
        content.put(CallProviders.COL_CALLEE_NAME, call.getCalleeName());
        content.put(CallProviders.COL_CALLEE_AVATAR, call.getCalleeAvatar());
        content.put(CallProviders.COL_CALLEE_TEL, call.getCalleeTel());
        content.put(CallProviders.COL_START_TIME, call.getStartTime());
        content.put(CallProviders.COL_TYPE, call.getType().name());
        content.put(CallProviders.COL_DURATION, call.getDuration());
        content.put(CallProviders.COL_SEEN, call.isSeen() ? 1 : 0);
        content.put(CallProviders.COL_TEMP_PHONE, call.getTempPhone());
        content.put(CallProviders.COL_CALLER_TYPE, call.getCallerType());
        content.put(CallProviders.COL_CALLEE_TYPE, call.getCalleeType());
        content.put(CallProviders.COL_CALL_FROM_ME, call.isCallFromMe() ? 1 : 0);
        content.put(CallProviders.COL_CALL_END_STATE, call.getCallEndState());
        content.put(CallProviders.COL_CALL_END_TYPE_LOCAL, call.getCallEndTypeLocal());
        content.put(CallProviders.COL_NUMBER_OF_CALL, call.getNumberOfCall());
        content.put(CallProviders.COL_MERGE_ID, call.getMergeId());

	      boolean isInsert = true;

        // Both lookups return null when the table is empty, which skips both merge branches and
        // leads to an insert.
        Call callLatest = getNewestCall(context);

        Call callOldest = getOlderCall(context);

	      // The other party's number: the callee when this side placed the call, otherwise the
	      // caller. Rows merge only when this number is the same.
	      String tel = call.isCallFromMe() ? call.getCalleeTel() : call.getCallerTel();

	      // With no number to match on, the call always becomes its own row.
	      if (StringUtils.isEmpty(tel)) {
          AppLog.tagApp().detailError("telAnother not good");
		      context.getContentResolver().insert(
				      CallProviders.CONTENT_URI, content);
        } else {
          // Forward merge: the call starts strictly after the newest row and less than MERGE_TIME
          // later. Example: newest at 1,000,000 and call at 1,300,000 gives a difference of
          // 300,000, inside 600,000, so the newest row is updated. A call with the same start time
          // (difference 0) does not merge.
          if (callLatest != null && call.getStartTime() - callLatest.getStartTime() > 0
              && call.getStartTime() - callLatest.getStartTime() < MERGE_TIME
              && (tel.equals(callLatest.isCallFromMe() ? callLatest.getCalleeTel() :
              callLatest.getCallerTel()))) {
            isInsert = false;
            String selection = CallProviders.COL_ID_AUTO_INCREASE + " = "
                + callLatest.getIdAutoIncrease();
            // The counter adds both counts plus one for this merge; for example, a stored 2 and an
            // incoming 0 give 3.
            content.put(CallProviders.COL_NUMBER_OF_CALL,
                callLatest.getNumberOfCall() + call.getNumberOfCall() + 1);
            content.put(CallProviders.COL_MERGE_ID, callLatest.getMergeId());
            // The in-memory call takes the row's merge id, so the detail write below groups it
            // under the same merge.
            call.setMergeId(callLatest.getMergeId());
            context.getContentResolver().update(CallProviders.CONTENT_URI, content, selection,
                null);
          } else if (callOldest != null && callOldest.getStartTime() - call.getStartTime() > 0
              && callOldest.getStartTime() - call.getStartTime() < MERGE_TIME
              && (tel.equals(callOldest.isCallFromMe() ? callOldest.getCalleeTel() :
              callOldest.getCallerTel()))) {
            // Backward merge, reached only when the forward check fails: the call starts less than
            // MERGE_TIME before the oldest row and has the same number, so that row is updated in
            // place.
            isInsert = false;
            String selection = CallProviders.COL_ID_AUTO_INCREASE + " = "
                + callOldest.getIdAutoIncrease();
            content.put(CallProviders.COL_NUMBER_OF_CALL,
                callOldest.getNumberOfCall() + call.getNumberOfCall() + 1);
            content.put(CallProviders.COL_MERGE_ID, callOldest.getMergeId());
            call.setMergeId(callOldest.getMergeId());
            // Unlike the forward merge, the oldest row keeps its own end type and start time, so
            // it stays the earliest row and the call's values for these two columns are dropped.
            content.put(CallProviders.COL_CALL_END_TYPE_LOCAL, callOldest.getCallEndTypeLocal());
            content.put(CallProviders.COL_START_TIME, callOldest.getStartTime());
            context.getContentResolver().update(CallProviders.CONTENT_URI, content, selection,
                null);
          }

          // Neither merge matched, so the call becomes a new row.
          if (isInsert) {
            context.getContentResolver().insert(
                CallProviders.CONTENT_URI, content);
          }
        }

        // Runs for inserted and merged calls alike, after mergeId may have been replaced above.
        CallDetailProvider.insertOrUpdateCall(context, call);
      }
    } catch (Exception e) {
      AppLog.tagDatabase().detailError("Call - insert calls fail: " + e.toString());
    }
  }

  /**
   * Wraps a single call in a list so it goes through the same sort and merge path. A null call is
   * logged and nothing is written.
   */
  public static void insertOrUpdateCall(Context context, Call call) {
    if (call == null) {
      AppLog.tagApp().detailError("call null");
      return;
    }
    CallList callList = new CallList();
    callList.add(call);
    insertCallList(context, callList);
  }

  /**
   * Reads every stored call into a map keyed by id, in the provider's row order. Rows that fail to
   * parse are skipped silently. A later row whose id is already present replaces the earlier value
   * but keeps the map position. If the query fails, the map holds whatever was read before the
   * failure.
   */
  public static Map<String, Call> getAllCalls(Context context) {
    Map<String, Call> calls = new LinkedHashMap<>();
    try {
      Cursor cursor = context.getContentResolver().query(CallProviders.CONTENT_URI, callProjection,
          null, null, null);

      if (cursor != null) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          try {
            Call call = parseFromCursor(cursor);
            calls.put(call.getId(), call);
          } catch (Exception e) {
          }
          cursor.moveToNext();
        }

        cursor.close();
      }
    } catch (Exception e) {
      AppLog.tagDatabase().detailError("Call - get calls fail: " + e.toString());
    }
    return calls;
  }

  /**
   * Returns the first row whose id matches, or null when none matches or no cursor comes back. The
   * finally block closes the cursor in every case, including when parsing throws.
   */
  public static Call getCall(Context context, String id) {
    String selection = CallProviders.COL_ID + " = ?";
    Cursor cursor = context.getContentResolver().query(CallProviders.CONTENT_URI, callProjection,
        selection, new String[]{String.valueOf(id)}, null);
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
   * Clears the detail table first, then every call row. The return value counts only call rows
   * deleted.
   */
  public static int deleteAll(Context context) {
    // delete call detail all
    CallDetailProvider.deleteAll(context);

    return context.getContentResolver().delete(CallProviders.CONTENT_URI, null, null);
  }

  /**
   * Deletes the detail rows for the id before the call row itself, and the return value counts
   * only call rows. A null id is bound as the text "null" by String.valueOf.
   */
  public static int delete(Context context, String id) {
    // delete call detail
    CallDetailProvider.delete(context, id);

    String selection = CallProviders.COL_ID + " = ?";
    return context.getContentResolver().delete(CallProviders.CONTENT_URI, selection,
        new String[]{String.valueOf(id)});
  }

  /**
   * Fetches the row with the largest start time. LIMIT 1 is appended to the sort argument, so at
   * most one row comes back. On an empty result the parse reads an unpositioned cursor and throws,
   * and the catch turns that into null.
   */
  private static Call getNewestCall(Context context) {
    Call call;
    Cursor cursor = context.getContentResolver().query(
        CallProviders.CONTENT_URI, callProjection, null, null,
        CallProviders.COL_START_TIME + " DESC LIMIT 1");

    try {
      if (cursor != null) {
        cursor.moveToFirst();
        call = parseFromCursor(cursor);
      } else {
        return null;
      }
    } catch (Exception e) {
      return null;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return call;
  }

  /**
   * Same as getNewestCall but ascending, so it yields the earliest-starting row, or null.
   */
  private static Call getOlderCall(Context context) {
    Call call;
    Cursor cursor = context.getContentResolver().query(
        CallProviders.CONTENT_URI, callProjection, null, null,
        CallProviders.COL_START_TIME + " ASC LIMIT 1");

    try {
      if (cursor != null) {
        cursor.moveToFirst();
        call = parseFromCursor(cursor);
      } else {
        return null;
      }
    } catch (Exception e) {
      return null;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return call;
  }

  /**
   * Schema constants for the call table: the table name, the content URI the provider is addressed
   * by, the MIME type for a set of rows, and the column names shared by the projection, the parser
   * and the writer.
   */
  public static class CallProviders implements BaseColumns {

    public static final String TABLE = "call";
    public static final Uri CONTENT_URI = Uri.parse("content://vn.briveren.ott.provider.AppContentProvider/" + TABLE);
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vn.vinaphone.ott.call";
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
	  public static final String COL_NUMBER_OF_CALL = "number_of_call";
	  public static final String COL_MERGE_ID = "merge_id";
	  public static final String COL_ID_AUTO_INCREASE = "id_auto_increase";

  }
}
