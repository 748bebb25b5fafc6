/*
 * Stores and loads chat records through the app's content provider. Writes flatten each Chat into
 * one row, turning booleans into 1 or 0 and the last message, member list and wallpaper into JSON
 * text. The whole list is pushed in a single bulkInsert. Reads reverse this in parseFromCursor and
 * select by id, contact id or contact number, or load all rows into a map. The JSON helpers at the
 * end serve both directions.
 */
package vn.briveren.ott.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.model.Chat;
import vn.briveren.ott.model.ChatList;
import vn.briveren.ott.model.Member;
import vn.briveren.ott.model.messsage.Message;
import vn.briveren.ott.model.others.Wallpaper;

public class ChatProvider {

  /**
   * Columns requested by every chat query. parseFromCursor finds each one by name, so the order
   * does not matter, but every column it reads must stay listed.
   */
  public static String[] chatProjection = {ChatProviders.COL_ID,
      ChatProviders.COL_TYPE,
      ChatProviders.COL_NAME,
      ChatProviders.COL_AVATAR,
      ChatProviders.COL_JOIN_TIME,
      ChatProviders.COL_LAST_MESSAGE,
      ChatProviders.COL_NONAME,
      ChatProviders.COL_MEMBERS,
      ChatProviders.COL_UNREAD_COUNT,
      ChatProviders.COL_BLOCKED,
      ChatProviders.COL_HIDE_CHAT,
      ChatProviders.COL_AUTO_MODE,
      ChatProviders.COL_LOWER_ID,
      ChatProviders.COL_UPPER_ID,
      ChatProviders.COL_CONTACT_TEL,
      ChatProviders.COL_CONTACT_ID,
      ChatProviders.COL_DISABLE,
      ChatProviders.COL_VIETTALK_USER,
      ChatProviders.COL_PRIVATE_CHAT,
      ChatProviders.COL_WALLPAPER,
      ChatProviders.COL_BLOCK,
      ChatProviders.COL_TEMP_PHONE,
      ChatProviders.COL_MARK_UNREAD,
      ChatProviders.COL_ROLE,
      ChatProviders.COL_WORKSPACE_CODE};

  /**
   * Builds a Chat from the cursor's current row. Type and role must be exact enum constant names,
   * or valueOf throws. JSON columns holding null or the text null come back as null objects,
   * because Gson returns null for both.
   */
  private static Chat parseFromCursor(Cursor cursor) {
    Chat chat = new Chat(cursor.getString(cursor.getColumnIndex(ChatProviders.COL_ID)));
    chat.setType(Chat.Type.valueOf(cursor.getString(cursor.getColumnIndex(ChatProviders.COL_TYPE))));
    chat.setName(cursor.getString(cursor.getColumnIndex(ChatProviders.COL_NAME)));
    chat.setAvatar(cursor.getString(cursor.getColumnIndex(ChatProviders.COL_AVATAR)));
    chat.setJoinTime(cursor.getLong(cursor.getColumnIndex(ChatProviders.COL_JOIN_TIME)));
    chat.setLastMessage(fromJsonMessage(cursor.getString(cursor.getColumnIndex(ChatProviders.COL_LAST_MESSAGE))));
    chat.setNoName(cursor.getInt(cursor.getColumnIndex(ChatProviders.COL_NONAME)) == 1);
    chat.setMembers(fromJsonMemberList(cursor.getString(cursor.getColumnIndex(ChatProviders.COL_MEMBERS))));
    chat.setUnReadCount(cursor.getInt(cursor.getColumnIndex(ChatProviders.COL_UNREAD_COUNT)));
    chat.setBlocked(cursor.getInt(cursor.getColumnIndex(ChatProviders.COL_BLOCKED)) == 1);
    chat.setHideChat(cursor.getInt(cursor.getColumnIndex(ChatProviders.COL_HIDE_CHAT)) == 1);
    chat.setAutoMode(cursor.getInt(cursor.getColumnIndex(ChatProviders.COL_AUTO_MODE)) == 1);
    chat.setLowerId(cursor.getString(cursor.getColumnIndex(ChatProviders.COL_LOWER_ID)));
    chat.setUpperId(cursor.getString(cursor.getColumnIndex(ChatProviders.COL_UPPER_ID)));
    chat.setContactTel(cursor.getString(cursor.getColumnIndex(ChatProviders.COL_CONTACT_TEL)));
    chat.setContactId(cursor.getString(cursor.getColumnIndex(ChatProviders.COL_CONTACT_ID)));
    chat.setDisable(cursor.getInt(cursor.getColumnIndex(ChatProviders.COL_DISABLE)) == 1);
    chat.setViettalkUser(cursor.getInt(cursor.getColumnIndex(ChatProviders.COL_VIETTALK_USER)) == 1);
    chat.setPrivateChat(cursor.getInt(cursor.getColumnIndex(ChatProviders.COL_PRIVATE_CHAT)) == 1);
	  // The wallpaper is read with a default Gson, the same configuration used to write it.
	  chat.setWallpaper(new Gson().fromJson(cursor.getString(cursor.getColumnIndex(ChatProviders.COL_WALLPAPER)), Wallpaper.class));
	  chat.setBlock(cursor.getInt(cursor.getColumnIndex(ChatProviders.COL_BLOCK)) == 1);
	  chat.setTempPhone(cursor.getString(cursor.getColumnIndex(ChatProviders.COL_TEMP_PHONE)));
	  chat.setMarkUnread(cursor.getInt(cursor.getColumnIndex(ChatProviders.COL_MARK_UNREAD)) == 1);
	  chat.setRole(Chat.Role.valueOf(cursor.getString(cursor.getColumnIndex(ChatProviders.COL_ROLE))));
	  chat.setWorkSpaceCode(cursor.getString(cursor.getColumnIndex(ChatProviders.COL_WORKSPACE_CODE)));
	  return chat;
  }

  /**
   * Converts every chat to ContentValues and hands all rows to one bulkInsert, which returns the
   * number of rows the provider reports as added. The method returns true only when that count is
   * above zero. An exception while building any row, such as a chat with no type or role, is
   * logged and nothing is sent, so the result is false.
   */
  public static boolean insertChats(Context context, ChatList chatList) {
    int rowInsert = 0;
    try {
      // The array is sized from mapSize and filled by index, so get(i) must return a chat for
      // every index below mapSize.
      ContentValues[] array = new ContentValues[chatList.mapSize()];

      for (int i = 0; i < array.length; i++) {
        ContentValues content = new ContentValues();

        Chat chat = chatList.get(i);

        content.put(ChatProviders.COL_ID, chat.getId());
        content.put(ChatProviders.COL_TYPE, chat.getType().name());
        content.put(ChatProviders.COL_NAME, chat.getName());
        content.put(ChatProviders.COL_AVATAR, chat.getAvatar());
        content.put(ChatProviders.COL_JOIN_TIME, chat.getJoinTime());
        // The last message and members are stored as JSON text through the helpers below. A null
        // value is written as the text null and read back as null.
        content.put(ChatProviders.COL_LAST_MESSAGE, toJsonMessage(chat.getLastMessage()));
        content.put(ChatProviders.COL_NONAME, chat.isNoName() ? 1 : 0);
        content.put(ChatProviders.COL_MEMBERS, toJsonMemberList(chat.getMembers()));
        content.put(ChatProviders.COL_UNREAD_COUNT, chat.getUnReadCount());
        content.put(ChatProviders.COL_BLOCKED, chat.isBlocked() ? 1 : 0);
        content.put(ChatProviders.COL_HIDE_CHAT, chat.isHideChat() ? 1 : 0);
        content.put(ChatProviders.COL_CONTACT_TEL, chat.getContactTel());
        content.put(ChatProviders.COL_AUTO_MODE, chat.isAutoMode() ? 1 : 0);
        content.put(ChatProviders.COL_CONTACT_ID, chat.getContactId());
        content.put(ChatProviders.COL_DISABLE, chat.isDisable() ? 1 : 0);
        content.put(ChatProviders.COL_UPPER_ID, chat.getUpperId());
        content.put(ChatProviders.COL_LOWER_ID, chat.getLowerId());
        content.put(ChatProviders.COL_VIETTALK_USER, chat.isViettalkUser() ? 1 : 0);
        content.put(ChatProviders.COL_PRIVATE_CHAT, chat.isPrivateChat() ? 1 : 0);
	      content.put(ChatProviders.COL_WALLPAPER, new Gson().toJson(chat.getWallpaper()));
	      content.put(ChatProviders.COL_BLOCK, chat.isBlock() ? 1 : 0);
	      content.put(ChatProviders.COL_TEMP_PHONE, chat.getTempPhone());
	      content.put(ChatProviders.COL_MARK_UNREAD, chat.isMarkUnread());
	      content.put(ChatProviders.COL_ROLE, chat.getRole().name());
	      content.put(ChatProviders.COL_WORKSPACE_CODE, chat.getWorkSpaceCode());

        array[i] = content;

      }
      rowInsert = context.getContentResolver().bulkInsert(
          ChatProviders.CONTENT_URI, array);
      AppLog.tagDatabase().i("Chat - insert chats: " + Integer.toString(rowInsert));
    } catch (Exception e) {
        AppLog.tagDatabase().e("Chat - insert chats fail: " + e.toString());
    }
    return (rowInsert > 0) ? true : false;
  }

  /**
   * Wraps one chat in a ChatList using the add method that raises no event, then stores it through
   * insertChats and returns that result.
   */
  public static boolean insertChat(Context context, Chat chat) {
    ChatList chatList = new ChatList();
    chatList.insertOrUpdateWithoutEvent(chat);
    return insertChats(context, chatList);
  }

  /**
   * Loads all chats keyed by id, in the provider's row order. Rows that fail to parse are dropped
   * without logging. A repeated id keeps its first position but takes the later value. A failing
   * query leaves the map with whatever was read before it.
   */
  public static Map<String, Chat> getAllChats(Context context) {
    Map<String, Chat> chats = new LinkedHashMap<>();

    try {
      Cursor cursor = context.getContentResolver().query(ChatProviders.CONTENT_URI, chatProjection,
          null, null, null);

      if (cursor != null) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          try {
            Chat chat = parseFromCursor(cursor);
            chats.put(chat.getId(), chat);
          } catch (Exception e) {
          }
          cursor.moveToNext();
        }

        cursor.close();

      }
    } catch (Exception e) {
      AppLog.tagDatabase().e("Chat - get chats fail: " + e.toString());
    }
    return chats;
  }

  /**
   * Returns the first chat with the given id, or null when none matches. Unlike in getAllChats, a
   * parse failure here is thrown to the caller, though the cursor is still closed.
   */
  public static Chat getChat(Context context, String id) {
    String selection = ChatProviders.COL_ID + " = ?";
    Cursor cursor = context.getContentResolver().query(ChatProviders.CONTENT_URI, chatProjection,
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
   * Returns the first chat linked to the given contact id, or null. When several rows share that
   * id, the provider's default order decides which one comes back.
   */
  public static Chat getChatWithContactID(Context context, String contactId) {
    String selection = ChatProviders.COL_CONTACT_ID + " = ?";

    Cursor cursor = context.getContentResolver().query(ChatProviders.CONTENT_URI, chatProjection,
        selection, new String[]{String.valueOf(contactId)}, null
    );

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
   * Same lookup keyed on contact_tel. The number must match the stored text exactly.
   */
  public static Chat getChatWithTel(Context context, String tel) {
    String selection = ChatProviders.COL_CONTACT_TEL + " = ?";

    Cursor cursor = context.getContentResolver().query(ChatProviders.CONTENT_URI, chatProjection,
        selection, new String[]{String.valueOf(tel)}, null
    );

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
   * Deletes every chat row and returns how many were removed.
   */
  public static int deleteAll(Context context) {
    return context.getContentResolver().delete(ChatProviders.CONTENT_URI, null, null);
  }

  /**
   * Deletes the row with this id and returns the number of rows removed, which is 0 when none
   * matched.
   */
  public static int delete(Context context, String id) {
    String selection = ChatProviders.COL_ID + " = ?";
    return context.getContentResolver().delete(ChatProviders.CONTENT_URI, selection,
        new String[]{String.valueOf(id)});
  }

  /**
   * Serialises the member list as a JSON array with default Gson settings.
   */
  public static String toJsonMemberList(ArrayList<Member> members) {
    Gson gson = new Gson();
    return gson.toJson(members);
  }

  /**
   * The TypeToken keeps the ArrayList<Member> element type at runtime, so entries come back as
   * Member objects rather than generic maps.
   */
  public static ArrayList<Member> fromJsonMemberList(String json) {
    Gson gson = new Gson();
    return gson.fromJson(json, new TypeToken<ArrayList<Member>>() {
    }.getType());
  }

  /**
   * Writes the message with default Gson field names.
   */
  public static String toJsonMessage(Message message) {
    Gson gson = new Gson();
    return gson.toJson(message);
  }

  /**
   * Reads a message with Message.MessageDeserializer registered for the Message type and a
   * lower-case-with-underscores naming policy. The policy maps a field such as lastMessage to the
   * key last_message wherever this Gson instance binds fields by reflection. A null or empty input
   * yields null.
   */
  public static Message fromJsonMessage(String json) {
    GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
    gsonBuilder.registerTypeAdapter(Message.class, new Message.MessageDeserializer());

    Gson gson = gsonBuilder.create();
    return gson.fromJson(json, Message.class);
  }

  /**
   * Schema constants for the chat table: the table name, the content URI under the shared
   * provider, the MIME type for a set of rows, and the column names used by the projection, the
   * parser and insertChats.
   */
  public static class ChatProviders implements BaseColumns {

    public static final String TABLE = "chat";
    public static final Uri CONTENT_URI = Uri.parse("content://vn.briveren.ott.provider.AppContentProvider/" + TABLE);
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vn.vinaphone.ott.chat";
    public static final String COL_ID = "id";
    public static final String COL_TYPE = "type";
    public static final String COL_NAME = "name";
    public static final String COL_AVATAR = "avatar";
    public static final String COL_JOIN_TIME = "join_time";
    public static final String COL_LAST_MESSAGE = "last_message";
    public static final String COL_NONAME = "noname";
    public static final String COL_MEMBERS = "members";
    public static final String COL_UNREAD_COUNT = "unread_count";
    public static final String COL_BLOCKED = "blocked";
    public static final String COL_HIDE_CHAT = "hide_chat";
    public static final String COL_AUTO_MODE = "auto_mode";
    public static final String COL_LOWER_ID = "lower_id";
    public static final String COL_UPPER_ID = "upper_id";
    public static final String COL_CONTACT_TEL = "contact_tel";
    public static final String COL_CONTACT_ID = "contact_id";
    public static final String COL_DISABLE = "disable";
    public static final String COL_VIETTALK_USER = "viettalk_user";
    public static final String COL_PRIVATE_CHAT = "private_chat";
    public static final String COL_WALLPAPER = "wallpaper";
    public static final String COL_BLOCK = "block";
    public static final String COL_TEMP_PHONE = "temp_phone";
	  public static final String COL_MARK_UNREAD = "mark_unread";
	  public static final String COL_ROLE = "role";
	  public static final String COL_WORKSPACE_CODE = "workspace_code";

  }
}
