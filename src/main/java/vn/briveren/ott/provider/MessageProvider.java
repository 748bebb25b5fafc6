/*
 * Stores chat Message objects in the message table behind the app content provider and rebuilds
 * them from query cursors. insertMessages flattens each message into ContentValues, writing the
 * sender and data through Gson and the enums by name, then bulk-inserts the batch. The query
 * methods differ only in their selection and sort text, and all of them rebuild rows through
 * parseFromCursor. Readers that return lists give LinkedHashMaps keyed by message id in cursor
 * order and leave out rows that fail to parse. Readers that return one message give null when
 * nothing matches.
 */
package vn.briveren.ott.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.model.Member;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.model.messsage.MessageList;
import vn.jalvaro.core.move.constants.Constants;

public class MessageProvider {

    /**
     * insertMessages, parseFromCursor and the selection strings below all use these names, so each
     * must match a column of the provider's message table.
     */
    public static class MessageProviders implements BaseColumns {
        public static final String TABLE = "message";
        public static final Uri CONTENT_URI = Uri.parse("content://vn.briveren.ott.provider.AppContentProvider/" + TABLE);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vn.vinaphone.ott.message";

        public static final String COL_ID = "id";
        public static final String COL_CHAT_ID = "chat_id";
        public static final String COL_SENDER = "sender";
        public static final String COL_TIME = "time";
        public static final String COL_TYPE = "type";
        public static final String COL_SMSOUT = "smsout";
        public static final String COL_DATA = "data";
        public static final String COL_STATE = "state";
        public static final String COL_REF_MSG = "ref_msg";
        public static final String COL_BLOCKED = "blocked";
        public static final String COL_STATUS = "status";
        public static final String COL_MINE = "mine";
        public static final String COL_TEMP_PHONE = "user_temp_phone";
    }

    /**
     * Every query here uses this projection. Column order does not matter, because parseFromCursor
     * resolves each column by name, but every parsed name must be present.
     */
    public static String messageProjection[] = new String[]{
            MessageProviders.COL_ID,
            MessageProviders.COL_CHAT_ID,
            MessageProviders.COL_SENDER,
            MessageProviders.COL_TIME,
            MessageProviders.COL_TYPE,
            MessageProviders.COL_SMSOUT,
            MessageProviders.COL_STATE,
            MessageProviders.COL_DATA,
            MessageProviders.COL_REF_MSG,
            MessageProviders.COL_BLOCKED,
            MessageProviders.COL_STATUS,
            MessageProviders.COL_MINE,
            MessageProviders.COL_TEMP_PHONE,
    };


    /**
     * Rebuilds one message from the current row. type, smsout, state and status are stored as enum
     * names and read back with valueOf, which throws for an unknown or null name. The list readers
     * catch that and skip the row, while getMessage and getMessageLastSeen let it propagate. The
     * sender JSON is turned back into a Member by Gson. data and ref_msg are handed over as the
     * stored text. blocked and mine are true only for 1.
     */
    private static Message parseFromCursor(Cursor cursor) {
        Message message = new Message(cursor.getString(cursor.getColumnIndex(MessageProviders.COL_ID)));

        message.setChatId(cursor.getString(cursor.getColumnIndex(MessageProviders.COL_CHAT_ID)));
        message.setSender(new Gson().fromJson(cursor.getString(cursor.getColumnIndex(MessageProviders.COL_SENDER)), Member.class));
        message.setTime(cursor.getLong(cursor.getColumnIndex(MessageProviders.COL_TIME)));
        message.setType(Message.Type.valueOf(cursor.getString(cursor.getColumnIndex(MessageProviders.COL_TYPE))));
        message.setSmsout(Message.Sms.valueOf(cursor.getString(cursor.getColumnIndex(MessageProviders.COL_SMSOUT))));
        message.setState(Message.State.valueOf(cursor.getString(cursor.getColumnIndex(MessageProviders.COL_STATE))));
        message.setData(cursor.getString(cursor.getColumnIndex(MessageProviders.COL_DATA)));
        message.setRefMsg(cursor.getString(cursor.getColumnIndex(MessageProviders.COL_REF_MSG)));
        message.setBlocked(cursor.getInt(cursor.getColumnIndex(MessageProviders.COL_BLOCKED)) == 1);
        message.setStatus(Message.Status.valueOf(cursor.getString(cursor.getColumnIndex(MessageProviders.COL_STATUS))));
        message.setMine(cursor.getInt(cursor.getColumnIndex(MessageProviders.COL_MINE)) == 1);
        message.setTempPhone(cursor.getString(cursor.getColumnIndex(MessageProviders.COL_TEMP_PHONE)));

        return message;
    }

    /**
     * Converts the messages by index, from 0 to mapSize() - 1, and inserts them all in one
     * bulkInsert. Returns true only if the resolver reports more than zero rows. Every row is
     * built before the insert, so one message with a null type, smsout, state or status throws on
     * name(). The whole batch is then logged as failed and nothing is written.
     */
    public static boolean insertMessages(Context context, MessageList messageList) {
        int insert = 0;
        try {
            Gson gson = new Gson();
            ContentValues[] cvs = new ContentValues[messageList.mapSize()];

            ContentValues cv;
            for (int i = 0; i < messageList.mapSize(); i++) {
                cv = new ContentValues();
                Message message = messageList.get(i);

                cv.put(MessageProviders.COL_ID, message.getId());
                cv.put(MessageProviders.COL_CHAT_ID, message.getChatId());
                // The sender is stored as Gson JSON so that parseFromCursor can restore a Member.
                // A null sender becomes the text null, which Gson reads back as null.
                cv.put(MessageProviders.COL_SENDER, gson.toJson(message.getSender()));
                cv.put(MessageProviders.COL_TIME, message.getTime());
                cv.put(MessageProviders.COL_TYPE, message.getType().name());
                cv.put(MessageProviders.COL_SMSOUT, message.getSmsout().name());
                cv.put(MessageProviders.COL_STATE, message.getState().name());
                // data is stored as the Gson JSON of getData(), not as the raw value.
                cv.put(MessageProviders.COL_DATA, gson.toJson(message.getData()));
                cv.put(MessageProviders.COL_REF_MSG, message.getRefMsg());
                cv.put(MessageProviders.COL_BLOCKED, message.isBlocked() ? 1 : 0);
                cv.put(MessageProviders.COL_STATUS, message.getStatus().name());
                cv.put(MessageProviders.COL_MINE, message.isMine() ? 1 : 0);
                cv.put(MessageProviders.COL_TEMP_PHONE, message.getTempPhone());

                cvs[i] = cv;
            }

            insert = context.getContentResolver().bulkInsert(MessageProvider.MessageProviders.CONTENT_URI, cvs);
            AppLog.tagDatabase().i("Message - insert messages: " + insert);
        } catch (Exception e) {
            AppLog.tagDatabase().detailError("Message - insert messages fail: " + e.toString());
        }

        return insert > 0;
    }

    /**
     * Wraps the message in a fresh MessageList so the single insert uses the same mapping and
     * return rule as the batch.
     */
    public static boolean insertMessage(Context context, Message message) {
        MessageList ml = new MessageList();
        ml.insertOrUpdateWithoutEvent(message);

        return insertMessages(context, ml);
    }

    /**
     * Returns the messages of one chat, newest first. ContentResolver.query here takes no limit
     * argument, so a positive limit is appended to the sort text: a limit of 20 gives "time DESC
     * LIMIT 20". A limit of 0 or less adds nothing and returns the whole chat.
     */
    public static Map<String, Message> getMessages(Context context, String chatId, int limit) {
        Map<String, Message> messages = new LinkedHashMap<>();

        String where = MessageProviders.COL_CHAT_ID + " = ?";
        String[] whereArgs = new String[]{String.valueOf(chatId)};
        String sortOrder = MessageProviders.COL_TIME + " DESC";
        if (limit > 0) {
            String limitN = String.valueOf(limit);
            sortOrder += " LIMIT " + limitN;
        }
        // A failed query is logged and the map built so far is returned. Rows whose parse throws
        // are left out, and the loop goes on to the next row.
        try {
            Cursor cursor = context.getContentResolver().query(MessageProviders.CONTENT_URI,
                    messageProjection,
                    where, whereArgs, sortOrder);

            if (cursor != null) {
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    try {
                        Message msg = parseFromCursor(cursor);
                        messages.put(msg.getId(), msg);
                    } catch (Exception e) {

                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            AppLog.tagDatabase().detailError("Message - get messages fail: " + e.toString());
        }
        return messages;
    }

    /**
     * A limit of 0 means no LIMIT clause, so every message of the chat comes back, newest first.
     */
    public static Map<String, Message> getAllMessages(Context context, String chatId) {
        return getMessages(context, chatId, 0);
    }

    /**
     * Reads every message of every chat with no sort order, so the map follows whatever order the
     * provider's cursor gives.
     */
    public static Map<String, Message> getAllMessages(Context context) {
        Map<String, Message> messages = new LinkedHashMap<>();
        try {
            Cursor cursor = context.getContentResolver().query(MessageProviders.CONTENT_URI,
                    messageProjection,
                    null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    try {
                        Message msg = parseFromCursor(cursor);
                        messages.put(msg.getId(), msg);
                    } catch (Exception e) {

                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            AppLog.tagDatabase().detailError("Message - get messages fail: " + e.toString());
        }
        return messages;
    }

    /**
     * Loads one page of older history. It returns messages of the chat whose time is strictly
     * below timeSeen, newest first, with at most Constants.DEFAULT_COUNT_MESSAGE of them. Passing
     * the oldest time already held returns the page just before it, and a message at exactly that
     * time is excluded. timeSeen is bound as a string argument.
     */
    public static Map<String, Message> getMessagesWithLimited(Context context, String chatId, String timeSeen) {
        Map<String, Message> messages = new LinkedHashMap<>();

        String where = MessageProviders.COL_CHAT_ID + " = ?"
                + " and " + MessageProviders.COL_TIME + " < ?";
        String[] whereArgs = new String[]{String.valueOf(chatId), String.valueOf(timeSeen)};
        String sortOrder = MessageProviders.COL_TIME + " DESC" + " LIMIT " + Constants.DEFAULT_COUNT_MESSAGE;
        try {
            Cursor cursor = context.getContentResolver().query(MessageProviders.CONTENT_URI,
                    messageProjection,
                    where, whereArgs, sortOrder);

            if (cursor != null) {
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    try {
                        Message msg = parseFromCursor(cursor);
                        messages.put(msg.getId(), msg);
                    } catch (Exception e) {

                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            AppLog.tagDatabase().detailError("Message - get messages fail: " + e.toString());
        }
        return messages;
    }

    /**
     * Finds the messages of a chat whose status is still MSG_SENDING, in provider order. The
     * status name is written into the selection as a quoted literal, while chatId stays a bound
     * argument.
     */
    public static Map<String, Message> getMessagesSending(Context context, String chatId) {
        Map<String, Message> messages = new LinkedHashMap<>();

        String where = MessageProviders.COL_CHAT_ID + " = ?"
                + " and " + MessageProviders.COL_STATUS + " = '" + Message.Status.MSG_SENDING.name() + "'";
        String[] whereArgs = new String[]{String.valueOf(chatId)};

        try {
            Cursor cursor = context.getContentResolver().query(MessageProviders.CONTENT_URI,
                    messageProjection,
                    where, whereArgs, null);

            if (cursor != null) {
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    try {
                        Message msg = parseFromCursor(cursor);
                        messages.put(msg.getId(), msg);
                    } catch (Exception e) {

                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            AppLog.tagDatabase().detailError("Message - get messages fail: " + e.toString());
        }
        return messages;
    }

    /**
     * Returns the newest message the local user sent (mine stored as 1) whose status is MSG_SEEN,
     * or null if there is none. Sorting by time DESC and taking the first row picks the latest:
     * own seen messages at times 100 and 250 give the one at 250.
     */
    public static Message getMessageLastSeen(Context context, String chatId) {
        Message msg = null;

        String where = MessageProviders.COL_CHAT_ID + " = ?"
                + " and " + MessageProviders.COL_MINE + " = '1'"
                + " and " + MessageProviders.COL_STATUS + " = '" + Message.Status.MSG_SEEN.name() + "'";
        String[] whereArgs = new String[]{String.valueOf(chatId)};
        String sort = MessageProviders.COL_TIME + " DESC";
        Cursor cursor = context.getContentResolver().query(MessageProviders.CONTENT_URI, messageProjection, where, whereArgs, sort);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    msg = parseFromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return msg;
    }

    /**
     * Looks up a message by id and returns the first match, or null. A null id is bound as the
     * text "null". Parse errors propagate after the finally block closes the cursor.
     */
    public static Message getMessage(Context context, String idMessage) {
        Message message = null;

        String where = MessageProviders.COL_ID + " = ?";
        String[] whereArgs = new String[]{String.valueOf(idMessage)};
        Cursor cursor = context.getContentResolver().query(MessageProviders.CONTENT_URI, messageProjection, where, whereArgs, null);

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    message = parseFromCursor(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return message;
    }

    /**
     * A null selection clears the table for every chat. Returns the number of rows removed.
     */
    public static int deleteAll(Context context) {
        return context.getContentResolver().delete(MessageProviders.CONTENT_URI, null, null);
    }

    /**
     * Deletes one message by id and returns the number of rows removed.
     */
    public static int delete(Context context, String idMessage) {
        String where = MessageProviders.COL_ID + " = ?";
        return context.getContentResolver().delete(MessageProviders.CONTENT_URI, where, new String[]{String.valueOf(idMessage)});
    }

    /**
     * Removes every message of one chat and leaves other chats untouched. Returns the number of
     * rows deleted.
     */
    public static int deleteWithChat(Context context, String chatId) {
        String where = MessageProviders.COL_CHAT_ID + " = ?";
        return context.getContentResolver().delete(MessageProviders.CONTENT_URI, where, new String[]{String.valueOf(chatId)});
    }
}
