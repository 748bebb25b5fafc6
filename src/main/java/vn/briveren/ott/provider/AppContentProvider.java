/*
 * Serves ten SQLite tables (contact, chat, message, call, call_detail, history_call,
 * history_call_detail, preferences, post, lease) through one Android ContentProvider. A static
 * UriMatcher maps each bare path under AUTHORITY to an integer code. query, insert, bulkInsert,
 * delete, update and getType all switch on that code to pick a table. Static projection maps,
 * filled in the same static block, limit which columns query accepts. The nested DatabaseHelper
 * owns the schema: the provider's onCreate only constructs it, the database opens on the first
 * getWritableDatabase call, and a version change there drops and recreates every table. Successful
 * writes call notifyChange so that observers of the cursors returned by query are told.
 */
package vn.briveren.ott.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

import vn.briveren.ott.AppLog;

/**
 * Every public operation is reached through a URI whose path is exactly one of the ten registered
 * table paths. The table is chosen by the matcher code, never by parsing the URI, except in the
 * shared bulkInsert branch.
 */
public class AppContentProvider extends ContentProvider {
    /**
     * Matcher codes, one per table. They only need to be distinct positive ints so the switch
     * cases stay apart, and NO_MATCH (-1) can never collide with them. Their numeric order does
     * not follow the order of registration below: call_detail is 9 but is registered before call.
     */
    private static final int TABLE_CONTACT = 1;
    private static final int TABLE_CHAT = 2;
    private static final int TABLE_MESSAGE = 3;
    private static final int TABLE_CALL = 4;
    private static final int TABLE_HISTORY_CALL = 5;
    private static final int TABLE_HISTORY_CALL_DETAIL = 6;
    private static final int TABLE_PREFERENCE = 7;
    private static final int TABLE_POST = 8;
    private static final int TABLE_CALL_DETAIL = 9;
    private static final int TABLE_LEASE = 10;

    /**
     * File name that DatabaseHelper passes to SQLiteOpenHelper, so it is the on-disk database
     * every operation here opens.
     */
    private static final String DATABASE_NAME = "viettalk.db";
    /**
     * In this class it is used only to build the MIME type strings that getType returns. It does
     * not take part in URI matching.
     */
    public static final String PACKAGE_NAME = "vn.vinaphone.ott";
    public static final String AUTHORITY = "vn.briveren.ott.provider.AppContentProvider";
    /**
     * Built with NO_MATCH as the root code, so match returns -1 for any URI that was not
     * registered. That value falls into the default branches, which throw or return 0 depending on
     * the method.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Every key maps to the same column name, so the maps rename nothing. Once set on the
     * SQLiteQueryBuilder they work as an allowlist: query may request only names present here, and
     * a null projection selects the mapped columns.
     */
    private static HashMap<String, String> contactProjection;
    private static HashMap<String, String> chatProjection;
    private static HashMap<String, String> messageProjection;
    private static HashMap<String, String> callDetailProjection;
    private static HashMap<String, String> callProjection;
    private static HashMap<String, String> historyCallProjection;
    private static HashMap<String, String> historyCallDetailProjection;
    private static HashMap<String, String> preferenceProvider;
    private static HashMap<String, String> postProjection;
    private static HashMap<String, String> leaseProjection;

    static {
        // Registers only the bare path with no "#" or "*" segment. A URI with an extra path
        // segment, such as an appended row id, matches nothing.
        sUriMatcher.addURI(AUTHORITY, "contact", TABLE_CONTACT);
        contactProjection = new HashMap<>();
        contactProjection.put("id", "id");
        contactProjection.put("type", "type");
        contactProjection.put("name", "name");
        contactProjection.put("name_uppercase", "name_uppercase");
        contactProjection.put("avatar", "avatar");
        contactProjection.put("mod", "mod");
        contactProjection.put("tel", "tel");
        contactProjection.put("address", "address");
        contactProjection.put("dob", "dob");
        contactProjection.put("gender", "gender");
        contactProjection.put("distance", "distance");
        contactProjection.put("chat_id", "chat_id");
        contactProjection.put("active_time", "active_time");
        contactProjection.put("block", "block");
        contactProjection.put("blocked", "blocked");
        contactProjection.put("relationship", "relationship");
        contactProjection.put("key_block", "key_block");
        contactProjection.put("cover", "cover");
        contactProjection.put("follow", "follow");
        contactProjection.put("description", "description");
        contactProjection.put("hidden_timeline", "hidden_timeline");
        contactProjection.put("first_char", "first_char");
        contactProjection.put("deleted", "deleted");

        // Add for chat data
        sUriMatcher.addURI(AUTHORITY, "chat", TABLE_CHAT);
        // Mirrors the chat table created in createDatabase. A column added to the schema but not
        // put here cannot be requested through query.
        chatProjection = new HashMap<>();
        chatProjection.put("id", "id");
        chatProjection.put("type", "type");
        chatProjection.put("name", "name");
        chatProjection.put("avatar", "avatar");
        chatProjection.put("join_time", "join_time");
        chatProjection.put("last_message", "last_message");
        chatProjection.put("noname", "noname");
        chatProjection.put("members", "members");
        chatProjection.put("unread_count", "unread_count");
        chatProjection.put("blocked", "blocked");
        chatProjection.put("hide_chat", "hide_chat");
        chatProjection.put("auto_mode", "auto_mode");
        chatProjection.put("lower_id", "lower_id");
        chatProjection.put("upper_id", "upper_id");
        chatProjection.put("contact_tel", "contact_tel");
        chatProjection.put("contact_id", "contact_id");
        chatProjection.put("disable", "disable");
        chatProjection.put("viettalk_user", "viettalk_user");
        chatProjection.put("private_chat", "private_chat");
        chatProjection.put("wallpaper", "wallpaper");
        chatProjection.put("block", "block");
        chatProjection.put("temp_phone", "temp_phone");
        chatProjection.put("mark_unread", "mark_unread");
        chatProjection.put("role", "role");
        chatProjection.put("workspace_code", "workspace_code");

        // Add for message data
        sUriMatcher.addURI(AUTHORITY, "message", TABLE_MESSAGE);
        // Mirrors the message table. sender and data are blob columns in the schema but are
        // requested here by the same plain names.
        messageProjection = new HashMap<>();
        messageProjection.put("id", "id");
        messageProjection.put("chat_id", "chat_id");
        messageProjection.put("sender", "sender");
        messageProjection.put("time", "time");
        messageProjection.put("type", "type");
        messageProjection.put("smsout", "smsout");
        messageProjection.put("state", "state");
        messageProjection.put("data", "data");
        messageProjection.put("ref_msg", "ref_msg");
        messageProjection.put("blocked", "blocked");
        messageProjection.put("status", "status");
        messageProjection.put("mine", "mine");
        messageProjection.put("user_temp_phone", "user_temp_phone");

        // Same columns as callProjection minus number_of_call and id_auto_increase, matching the
        // narrower call_detail table.
        sUriMatcher.addURI(AUTHORITY, "call_detail", TABLE_CALL_DETAIL);
        callDetailProjection = new HashMap<>();
        callDetailProjection.put("id", "id");
        callDetailProjection.put("caller_id", "caller_id");
        callDetailProjection.put("caller_name", "caller_name");
        callDetailProjection.put("caller_avatar", "caller_avatar");
        callDetailProjection.put("caller_tel", "caller_tel");
        callDetailProjection.put("callee_id", "callee_id");
        callDetailProjection.put("callee_name", "callee_name");
        callDetailProjection.put("callee_avatar", "callee_avatar");
        callDetailProjection.put("callee_tel", "callee_tel");
        callDetailProjection.put("start_time", "start_time");
        callDetailProjection.put("type", "type");
        callDetailProjection.put("duration", "duration");
        callDetailProjection.put("seen", "seen");
        callDetailProjection.put("temp_phone", "temp_phone");
        callDetailProjection.put("caller_type", "caller_type");
        callDetailProjection.put("callee_type", "callee_type");
        callDetailProjection.put("call_from_me", "call_from_me");
        callDetailProjection.put("call_end_state", "call_end_state");
        callDetailProjection.put("call_end_type_local", "call_end_type_local");
        callDetailProjection.put("call_end_type_local", "call_end_type_local");
        callDetailProjection.put("merge_id", "merge_id");

        // Includes id_auto_increase, which insert also uses as the null-column hack for this
        // table.
        sUriMatcher.addURI(AUTHORITY, "call", TABLE_CALL);
        callProjection = new HashMap<>();
        callProjection.put("id", "id");
        callProjection.put("caller_id", "caller_id");
        callProjection.put("caller_name", "caller_name");
        callProjection.put("caller_avatar", "caller_avatar");
        callProjection.put("caller_tel", "caller_tel");
        callProjection.put("callee_id", "callee_id");
        callProjection.put("callee_name", "callee_name");
        callProjection.put("callee_avatar", "callee_avatar");
        callProjection.put("callee_tel", "callee_tel");
        callProjection.put("start_time", "start_time");
        callProjection.put("type", "type");
        callProjection.put("duration", "duration");
        callProjection.put("seen", "seen");
        callProjection.put("temp_phone", "temp_phone");
        callProjection.put("caller_type", "caller_type");
        callProjection.put("callee_type", "callee_type");
        callProjection.put("call_from_me", "call_from_me");
        callProjection.put("call_end_state", "call_end_state");
        callProjection.put("call_end_type_local", "call_end_type_local");
        callProjection.put("number_of_call", "number_of_call");
        callProjection.put("merge_id", "merge_id");
        callProjection.put("id_auto_increase", "id_auto_increase");

        // The history_call and history_call_detail maps expose the integer autoincrement id that
        // the schema assigns.
        sUriMatcher.addURI(AUTHORITY, "history_call", TABLE_HISTORY_CALL);
        historyCallProjection = new HashMap<>();
        historyCallProjection.put("id", "id");
        historyCallProjection.put("sip_id", "sip_id");
        historyCallProjection.put("user_id", "user_id");
        historyCallProjection.put("call_type", "call_type");
        historyCallProjection.put("number_of_call", "number_of_call");
        historyCallProjection.put("last_call_time", "last_call_time");
        historyCallProjection.put("dial_number", "dial_number");
        historyCallProjection.put("temp_phone", "temp_phone");

        sUriMatcher.addURI(AUTHORITY, "history_call_detail", TABLE_HISTORY_CALL_DETAIL);
        historyCallDetailProjection = new HashMap<>();
        historyCallDetailProjection.put("id", "id");
        historyCallDetailProjection.put("hc_id", "hc_id");
        historyCallDetailProjection.put("call_duration", "call_duration");
        historyCallDetailProjection.put("call_time", "call_time");
        historyCallDetailProjection.put("temp_phone", "temp_phone");

        // Registered as "preferences" (plural), the same string used as the table name, which the
        // shared bulkInsert branch depends on.
        sUriMatcher.addURI(AUTHORITY, "preferences", TABLE_PREFERENCE);
        preferenceProvider = new HashMap<>();
        preferenceProvider.put("id", "id");
        preferenceProvider.put("key", "key");
        preferenceProvider.put("value", "value");
        preferenceProvider.put("module", "module");
        preferenceProvider.put("created_date", "created_date");
        preferenceProvider.put("updated_date", "updated_date");

        // Mirrors the post table, whose id is an integer autoincrement like history_call.
        sUriMatcher.addURI(AUTHORITY, "post", TABLE_POST);
        postProjection = new HashMap<>();
        postProjection.put("id", "id");
        postProjection.put("sender", "sender");
        postProjection.put("type", "type");
        postProjection.put("time", "time");
        postProjection.put("likecount", "likecount");
        postProjection.put("commentcount", "commentcount");
        postProjection.put("text", "text");
        postProjection.put("imagelist", "imagelist");
        postProjection.put("place", "place");
        postProjection.put("lastcomment", "lastcomment");
        postProjection.put("liked", "liked");
        postProjection.put("privacy", "privacy");
        postProjection.put("fakeid", "fakeid");
        postProjection.put("sharepostid", "sharepostid");
        postProjection.put("sharetext", "sharetext");
        postProjection.put("usershare", "usershare");
        postProjection.put("follow", "follow");
        postProjection.put("sharecount", "sharecount");
        postProjection.put("lon", "lon");
        postProjection.put("lat", "lat");
        postProjection.put("sharetime", "sharetime");
        postProjection.put("shareprivacy", "shareprivacy");
        postProjection.put("status", "status");
        postProjection.put("state", "state");

        // The lease table's key is the text column number. There is no id column, so none is
        // mapped.
        sUriMatcher.addURI(AUTHORITY, "lease", TABLE_LEASE);
        leaseProjection = new HashMap<>();
        leaseProjection.put("number", "number");
        leaseProjection.put("phone", "phone");
        leaseProjection.put("alias", "alias");
        leaseProjection.put("status", "status");
        leaseProjection.put("tariff", "tariff");
        leaseProjection.put("is_default", "is_default");
        leaseProjection.put("create_date", "create_date");
        leaseProjection.put("expire_date", "expire_date");
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper. No database work runs here, so provider startup stays cheap, and
        // the file is opened or upgraded on the first getWritableDatabase call in a CRUD method.
        // Returning true tells the framework the provider loaded.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Reports a directory MIME type, vnd.android.cursor.dir/<PACKAGE_NAME>.<table>, for every
        // registered path. For example, the chat path gives "vnd.android.cursor.dir/" +
        // PACKAGE_NAME + ".chat". No item type exists because no single-row path is registered,
        // and an unmatched URI throws IllegalArgumentException to the caller.
        switch (sUriMatcher.match(uri)) {
            case TABLE_CONTACT:
                return "vnd.android.cursor.dir/" + PACKAGE_NAME + "." + "contact";
            case TABLE_CHAT:
                return "vnd.android.cursor.dir/" + PACKAGE_NAME + "." + "chat";
            case TABLE_MESSAGE:
                return "vnd.android.cursor.dir/" + PACKAGE_NAME + "." + "message";
            case TABLE_CALL:
                return "vnd.android.cursor.dir/" + PACKAGE_NAME + "." + "call";
            case TABLE_HISTORY_CALL:
                return "vnd.android.cursor.dir/" + PACKAGE_NAME + "." + "history_call";
            case TABLE_HISTORY_CALL_DETAIL:
                return "vnd.android.cursor.dir/" + PACKAGE_NAME + "." + "history_call_detail";
            case TABLE_PREFERENCE:
                return "vnd.android.cursor.dir/" + PACKAGE_NAME + "." + "preferences";
            case TABLE_POST:
                return "vnd.android.cursor.dir/" + PACKAGE_NAME + "." + "post";
            case TABLE_CALL_DETAIL:
                return "vnd.android.cursor.dir/" + PACKAGE_NAME + "." + "call_detail";
            case TABLE_LEASE:
                return "vnd.android.cursor.dir/" + PACKAGE_NAME + "." + "lease";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Everything, including matching and opening the database, runs inside this try. Any
        // failure therefore ends at the catch below as a null return instead of an exception.
        try {
            Cursor c;
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // Opens the writable database even for reads. The first call in the process may run
            // DatabaseHelper.onCreate, onUpgrade or onDowngrade here, so a slow schema rebuild can
            // happen inside a query.
            SQLiteDatabase mDB = dbHelper.getWritableDatabase();
            switch (sUriMatcher.match(uri)) {
                case TABLE_CONTACT:
                    qb.setTables("contact");
                    // With a projection map set, a requested column missing from contactProjection
                    // makes the builder throw. Here that becomes a null return rather than an
                    // error reaching the caller.
                    qb.setProjectionMap(contactProjection);
                    // The two nulls are GROUP BY and HAVING, which this provider never uses.
                    // selection and selectionArgs pass through unchanged, so callers should bind
                    // values through selectionArgs.
                    c = qb.query(mDB, projection, selection, selectionArgs, null, null, sortOrder);
                    break;

                case TABLE_CHAT:
                    qb.setTables("chat");
                    qb.setProjectionMap(chatProjection);
                    c = qb.query(mDB, projection, selection, selectionArgs, null, null, sortOrder);
                    break;

                case TABLE_MESSAGE:
                    qb.setTables("message");
                    qb.setProjectionMap(messageProjection);
                    c = qb.query(mDB, projection, selection, selectionArgs, null, null, sortOrder);
                    break;

                case TABLE_CALL:
                    qb.setTables("call");
                    qb.setProjectionMap(callProjection);
                    c = qb.query(mDB, projection, selection, selectionArgs, null, null, sortOrder);
                    break;

                case TABLE_HISTORY_CALL:
                    qb.setTables("history_call");
                    qb.setProjectionMap(historyCallProjection);
                    c = qb.query(mDB, projection, selection, selectionArgs, null, null, sortOrder);
                    break;

                case TABLE_HISTORY_CALL_DETAIL:
                    qb.setTables("history_call_detail");
                    qb.setProjectionMap(historyCallDetailProjection);
                    c = qb.query(mDB, projection, selection, selectionArgs, null, null, sortOrder);
                    break;

                case TABLE_PREFERENCE:
                    qb.setTables("preferences");
                    qb.setProjectionMap(preferenceProvider);
                    c = qb.query(mDB, projection, selection, selectionArgs, null, null, sortOrder);
                    break;

                case TABLE_POST:
                    qb.setTables("post");
                    qb.setProjectionMap(postProjection);
                    c = qb.query(mDB, projection, selection, selectionArgs, null, null, sortOrder);
                    break;

                case TABLE_CALL_DETAIL:
                    qb.setTables("call_detail");
                    qb.setProjectionMap(callDetailProjection);
                    c = qb.query(mDB, projection, selection, selectionArgs, null, null, sortOrder);
                    break;

                case TABLE_LEASE:
                    qb.setTables("lease");
                    qb.setProjectionMap(leaseProjection);
                    c = qb.query(mDB, projection, selection, selectionArgs, null, null, sortOrder);
                    break;

                default:
                    // This throw is caught by the catch below, so an unknown URI gives null from
                    // query rather than an exception.
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }

            // Registers the cursor on the request URI so that a later notifyChange on that URI by
            // delete, update or bulkInsert tells the cursor's observers that the data changed.
            if (c != null) {
                c.setNotificationUri(getContext().getContentResolver(), uri);
            }
            return c;
        }
        catch (Exception ex) {
            // Callers must handle a null cursor. It covers unknown URIs, disallowed columns, SQL
            // errors and a database that cannot be opened alike, and nothing is logged.
            return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Works on a copy of the caller's values, and a null argument becomes an empty set. An
        // empty set relies on the nullColumnHack argument of each insert below to produce a valid
        // INSERT statement.
        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        }
        else {
            values = new ContentValues();
        }
        // Stays null unless a branch inserts a row. The switch has no default, so an unmatched URI
        // also leaves it null and ends at the SQLException below.
        Uri newUri = null;
        try {
            long rowID;
            SQLiteDatabase mDB = dbHelper.getWritableDatabase();
            switch (sUriMatcher.match(uri)) {
                case TABLE_CONTACT:
                    // The second argument is the null-column hack, used only when values is empty.
                    // Because of the table's "unique (id) on conflict replace", inserting an
                    // existing id deletes the old row and inserts the new one. The returned rowID
                    // is SQLite's hidden rowid, not the text id, and it is -1 on failure, which
                    // the check below treats as no insert.
                    rowID = mDB.insert("contact", "id", values);
                    //---if added successfully---
                    if (rowID > 0) {
                        // The returned URI is built from
                        // ContactProvider.ContactProviders.CONTENT_URI, not from this provider's
                        // AUTHORITY. Notification and the caller therefore see that base with the
                        // numeric rowid appended.
                        newUri = ContentUris.withAppendedId(ContactProvider.ContactProviders.CONTENT_URI, rowID);
                    }
                    break;

                case TABLE_CHAT:
                    rowID = mDB.insert("chat", "id", values);
                    //---if added successfully---
                    if (rowID > 0) {
                        newUri = ContentUris.withAppendedId(ChatProvider.ChatProviders.CONTENT_URI, rowID);
                    }
                    break;

                case TABLE_MESSAGE:
                    rowID = mDB.insert("message", "id", values);
                    //---if added successfully---
                    if (rowID > 0) {
                        newUri = ContentUris.withAppendedId(MessageProvider.MessageProviders.CONTENT_URI, rowID);
                    }
                    break;

                case TABLE_CALL:
                    // Unlike the other tables, call uses id_auto_increase as the null-column hack.
                    // The rowID is still the hidden rowid, which differs from the text primary key
                    // id.
                    rowID = mDB.insert("call", "id_auto_increase", values);
                    //---if added successfully---
                    if (rowID > 0) {
                        newUri = ContentUris.withAppendedId(CallProvider.CallProviders.CONTENT_URI, rowID);
                    }
                    break;

                case TABLE_HISTORY_CALL:
                    // history_call's id is INTEGER PRIMARY KEY AUTOINCREMENT, so here the rowid
                    // equals the id column. For example, a returned id 42 names the row with id
                    // 42.
                    rowID = mDB.insert("history_call", "id", values);
                    //---if added successfully---
                    if (rowID > 0) {
                        newUri = ContentUris.withAppendedId(HistoryCallProvider.HistoryCallProviders.CONTENT_URI, rowID);
                    }
                    break;

                case TABLE_HISTORY_CALL_DETAIL:
                    rowID = mDB.insert("history_call_detail", "id", values);
                    //---if added successfully---
                    if (rowID > 0) {
                        newUri = ContentUris.withAppendedId(HistoryCallDetailProvider.HistoryCallDetailProviders.CONTENT_URI, rowID);
                    }
                    break;

                case TABLE_PREFERENCE:
                    rowID = mDB.insert("preferences", "id", values);
                    //---if added successfully---
                    if (rowID > 0) {
                        newUri = ContentUris.withAppendedId(PreferenceProvider.PreferenceProviders.CONTENT_URI, rowID);
                    }
                    break;

                case TABLE_POST:
                    rowID = mDB.insert("post", "id", values);
                    //---if added successfully---
                    if (rowID > 0) {
                        newUri = ContentUris.withAppendedId(PostProvider.PostProviders.CONTENT_URI, rowID);
                    }
                    break;

                case TABLE_CALL_DETAIL:
                    rowID = mDB.insert("call_detail", "id", values);
                    //---if added successfully---
                    if (rowID > 0) {
                        newUri = ContentUris.withAppendedId(CallDetailProvider.CallDetailProviders.CONTENT_URI, rowID);
                    }
                    break;

                case TABLE_LEASE:
                    // For an empty insert the hack puts NULL into number, the text primary key.
                    // The conflict-replace rule on number makes re-inserting a number overwrite
                    // the old lease row.
                    rowID = mDB.insert("lease", "number", values);
                    //---if added successfully---
                    if (rowID > 0) {
                        newUri = ContentUris.withAppendedId(LeaseProvider.LeaseProviders.CONTENT_URI, rowID);
                    }
                    break;
            }

            // Notifies only on the per-row URI, and only after a successful insert. A failed
            // insert sends no notification.
            if (newUri != null) {
                getContext().getContentResolver().notifyChange(newUri, null);
                return newUri;
            }
        }
        catch (Exception ex) {
            // Exceptions are logged and then fall through to the throw below, so the caller gets
            // one SQLException type whatever the cause.
            AppLog.tagDatabase().e("Insert db failed:" + ex.toString());
        }
        // Reached on a failed insert (rowID -1 or 0), an unmatched URI, or any exception. insert
        // never returns null.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // A failure to open the database is swallowed and reported as 0 rows inserted, without
        // starting a transaction.
        SQLiteDatabase mDB = null;
        try {
            mDB = dbHelper.getWritableDatabase();
        } catch (Exception ex) {
        }
        if (mDB == null) return 0;
        // One transaction covers the whole batch, so either all rows commit or none do. It also
        // makes many inserts much faster than separate auto-committed statements.
        mDB.beginTransaction();
        switch (sUriMatcher.match(uri)) {
            case TABLE_CONTACT:
                try {
                    for (ContentValues value : values) {
                        // insertOrThrow with a null hack throws on a constraint error and on empty
                        // values. Conflict-replace on id still applies, so a batch holding two
                        // rows with the same id keeps only the later one.
                        long rowId = mDB.insertOrThrow("contact", null, value);
                        // insertOrThrow already throws on failure. This check also turns a
                        // non-positive rowid into the same SQLException, which rolls the batch
                        // back.
                        if (rowId <= 0) {
                            throw new SQLException("Failed to insert row into " + uri);
                        }
                    }
                    // Marks the transaction for commit before notifying. The real commit happens
                    // in the finally block, after notifyChange has already been sent.
                    mDB.setTransactionSuccessful();
                    getContext().getContentResolver().notifyChange(uri, null);
                    // Returns the array length, not a count of distinct rows kept. An empty array
                    // commits nothing and returns 0, yet it still calls notifyChange.
                    return values.length;
                } finally {
                    // Runs on both paths. If the loop threw, setTransactionSuccessful was never
                    // called, so this rolls back and the SQLException propagates to the caller.
                    // Unlike insert, bulkInsert does not catch it.
                    mDB.endTransaction();
                }

            // Same pattern as contact. With conflict-replace on id, re-sending known chats
            // overwrites them instead of failing.
            case TABLE_CHAT:
                try {
                    for (ContentValues value : values) {
                        long rowId = mDB.insertOrThrow("chat", null, value);
                        if (rowId <= 0) {
                            throw new SQLException("Failed to insert row into " + uri);
                        }
                    }
                    mDB.setTransactionSuccessful();
                    getContext().getContentResolver().notifyChange(uri, null);
                    return values.length;
                } finally {
                    mDB.endTransaction();
                }

            // Same pattern. A duplicate message id in the batch replaces the earlier row rather
            // than aborting the transaction.
            case TABLE_MESSAGE:
                try {
                    for (ContentValues value : values) {
                        long rowId = mDB.insertOrThrow("message", null, value);
                        if (rowId <= 0) {
                            throw new SQLException("Failed to insert row into " + uri);
                        }
                    }
                    mDB.setTransactionSuccessful();
                    getContext().getContentResolver().notifyChange(uri, null);
                    return values.length;
                } finally {
                    mDB.endTransaction();
                }
            // Unlike insert, no null-column hack is used here, so an empty ContentValues in the
            // array throws and rolls the whole batch back.
            case TABLE_CALL:
                try {
                    for (ContentValues value : values) {
                        long rowId = mDB.insertOrThrow("call", null, value);
                        if (rowId <= 0) {
                            throw new SQLException("Failed to insert row into " + uri);
                        }
                    }
                    mDB.setTransactionSuccessful();
                    getContext().getContentResolver().notifyChange(uri, null);
                    return values.length;
                } finally {
                    mDB.endTransaction();
                }
            // post has no unique constraint besides its autoincrement id. Rows supplied without id
            // are all added, and a duplicate explicit id throws and rolls back.
            case TABLE_POST:
                try {
                    for (ContentValues value : values) {
                        long rowId = mDB.insertOrThrow("post", null, value);
                        if (rowId <= 0) {
                            throw new SQLException("Failed to insert row into " + uri);
                        }
                    }
                    mDB.setTransactionSuccessful();
                    getContext().getContentResolver().notifyChange(uri, null);
                    return values.length;
                } finally {
                    mDB.endTransaction();
                }

            // Same pattern as call, targeting the call_detail table.
            case TABLE_CALL_DETAIL:
                try {
                    for (ContentValues value : values) {
                        long rowId = mDB.insertOrThrow("call_detail", null, value);
                        if (rowId <= 0) {
                            throw new SQLException("Failed to insert row into " + uri);
                        }
                    }
                    mDB.setTransactionSuccessful();
                    getContext().getContentResolver().notifyChange(uri, null);
                    return values.length;
                } finally {
                    mDB.endTransaction();
                }

            // Conflict-replace on number means re-sending an existing lease number overwrites that
            // row within the batch.
            case TABLE_LEASE:
                try {
                    for (ContentValues value : values) {
                        long rowId = mDB.insertOrThrow("lease", null, value);
                        if (rowId <= 0) {
                            throw new SQLException("Failed to insert row into " + uri);
                        }
                    }
                    mDB.setTransactionSuccessful();
                    getContext().getContentResolver().notifyChange(uri, null);
                    return values.length;
                } finally {
                    mDB.endTransaction();
                }

            // The three codes share one branch because their registered paths equal their table
            // names. Any new code added here must keep that equality.
            case TABLE_HISTORY_CALL:
            case TABLE_HISTORY_CALL_DETAIL:
            case TABLE_PREFERENCE:
                try {
                    for (ContentValues value : values) {
                        // The bare matched path is the table name for these three tables.
                        long rowId = mDB.insertOrThrow(uri.getLastPathSegment(), null, value);
                        if (rowId <= 0) {
                            throw new SQLException("Failed to insert row into " + uri);
                        }
                    }
                    mDB.setTransactionSuccessful();
                    getContext().getContentResolver().notifyChange(uri, null);
                    return values.length;
                } finally {
                    mDB.endTransaction();
                }

            // Any unmatched URI lands here. Ending without setTransactionSuccessful rolls back,
            // and the method returns 0 instead of throwing.
            default:
                // Nothing is inserted for other tables; close the transaction opened above
                mDB.endTransaction();
        }
        // Reached only through the default branch after its rollback. Every matched case returns
        // or throws inside its own block.
        return 0;
    }

    public int bulkInsertOrUpdate(Uri uri, ContentValues[] values, String where, String[] whereArgs) {

        return 0;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = 0;
        try {
            // where and whereArgs pass straight to SQLiteDatabase.delete. A null where clause
            // removes every row of the matched table.
            SQLiteDatabase mDB = dbHelper.getWritableDatabase();
            switch (sUriMatcher.match(uri)) {
                case TABLE_CONTACT:
                    count = mDB.delete("contact", where, whereArgs);
                    break;

                case TABLE_CHAT:
                    count = mDB.delete("chat", where, whereArgs);
                    break;

                case TABLE_MESSAGE:
                    count = mDB.delete("message", where, whereArgs);
                    break;

                case TABLE_CALL:
                    count = mDB.delete("call", where, whereArgs);
                    break;

                case TABLE_HISTORY_CALL:
                    count = mDB.delete("history_call", where, whereArgs);
                    break;

                case TABLE_HISTORY_CALL_DETAIL:
                    count = mDB.delete("history_call_detail", where, whereArgs);
                    break;

                case TABLE_PREFERENCE:
                    count = mDB.delete("preferences", where, whereArgs);
                    break;

                case TABLE_POST:
                    count = mDB.delete("post", where, whereArgs);
                    break;

                case TABLE_CALL_DETAIL:
                    count = mDB.delete("call_detail", where, whereArgs);
                    break;

                case TABLE_LEASE:
                    count = mDB.delete("lease", where, whereArgs);
                    break;

                default:
                    // Caught by the catch(Exception) below, so delete never surfaces an
                    // unknown-URI error to its caller.
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            // Notifies the collection URI even when count is 0, so observers may re-query after a
            // delete that removed nothing.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        catch (Exception ex) {
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count = 0;
        try {
            SQLiteDatabase mDB = dbHelper.getWritableDatabase();
            switch (sUriMatcher.match(uri)) {
                case TABLE_CONTACT:
                    // With a null where clause every row of the table is updated. Updates do not
                    // go through the projection maps, so any real column name in values is
                    // accepted.
                    count = mDB.update("contact", values, where, whereArgs);
                    break;

                case TABLE_CHAT:
                    count = mDB.update("chat", values, where, whereArgs);
                    break;

                case TABLE_MESSAGE:
                    count = mDB.update("message", values, where, whereArgs);
                    break;

                case TABLE_CALL:
                    count = mDB.update("call", values, where, whereArgs);
                    break;

                case TABLE_HISTORY_CALL:
                    count = mDB.update("history_call", values, where, whereArgs);
                    break;

                case TABLE_HISTORY_CALL_DETAIL:
                    count = mDB.update("history_call_detail", values, where, whereArgs);
                    break;

                case TABLE_PREFERENCE:
                    count = mDB.update("preferences", values, where, whereArgs);
                    break;

                case TABLE_POST:
                    count = mDB.update("post", values, where, whereArgs);
                    break;

                case TABLE_CALL_DETAIL:
                    count = mDB.update("call_detail", values, where, whereArgs);
                    break;

                case TABLE_LEASE:
                    count = mDB.update("lease", values, where, whereArgs);
                    break;

                default:
                    // Not an SQLException, so this escapes the catch below and is thrown to the
                    // caller.
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            // Fires whenever the update statement ran, including when it matched 0 rows. It is
            // skipped if an SQLException was caught.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        catch (SQLException ex) {
        }
        // Returns the rows reported by SQLiteDatabase.update, or 0 if an SQLException was caught.
        return count;
    }

    public static class DatabaseVersion {
        /**
         * Passed to SQLiteOpenHelper. Changing it in either direction triggers onUpgrade or
         * onDowngrade on the next open, and both rebuild every table empty. For example, a device
         * at 24 that opens version 25 loses all stored rows.
         */
        public static final int DATABASE_VERSION = 25;
    }

    /**
     * Assigned in onCreate. The framework calls onCreate before any query, insert, update or
     * delete, so the CRUD methods assume it is set.
     */
    private DatabaseHelper dbHelper;

    /**
     * Static nested helper that holds the schema and the version policy. All ten tables are
     * created in one method so that every lifecycle callback can share it.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private Context context;
        DatabaseHelper(Context context) {
            // A null cursor factory means SQLite's default cursors are used.
            super(context, DATABASE_NAME, null, DatabaseVersion.DATABASE_VERSION);
            this.context = context;
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            createDatabase(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
            try {
                AppLog.tagDatabase().d("Logout when downgrade");
            } catch (Exception ex) {
                AppLog.tagDatabase().e("DB Downgrade: " + ex.toString());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            createDatabase(db);
        }

        /**
         * Each table is dropped before it is created, which lets the same method serve first
         * install, upgrade and downgrade. The create statements must stay consistent with the
         * projection maps in the static block.
         */
        public void createDatabase(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS contact");
            // The unique clause with "on conflict replace" makes any insert with an existing id
            // replace that row. insert and bulkInsert both rely on this to upsert contacts.
            db.execSQL("CREATE TABLE contact("
                    + "id text primary key,"  // 0
                    + "type text,"  // 1
                    + "name text,"  // 2
                    + "name_uppercase text,"  // 3
                    + "avatar text,"  // 4
                    + "mod text,"  // 5
                    + "tel text,"  // 6
                    + "address text,"  // 7
                    + "dob integer,"  // 8
                    + "gender text,"  // 9
                    + "distance real,"  // 10
                    + "chat_id text,"  // 11
                    + "active_time integer,"  // 12
                    + "block integer default 0,"  // 13
                    + "blocked integer default 0,"
                    + "relationship text,"
                    + "key_block text,"  // 16
                    + "cover text,"
                    + "follow integer default 0,"
                    + "description text,"
                    + "hidden_timeline integer default 0,"
                    + "first_char text,"
                    + "deleted integer,"
                    + "unique (id) on conflict replace);");


            // Same replace-on-id rule as contact. chatProjection lists the same columns, in the
            // same order.
            db.execSQL("DROP TABLE IF EXISTS chat");
            db.execSQL("CREATE TABLE chat("
                    + "id text primary key,"  // 0
                    + "type text,"  // 1
                    + "name text,"  // 2
                    + "avatar text,"  // 3
                    + "join_time integer,"  // 4
                    + "last_message text,"  // 5
                    + "noname integer,"  // 6
                    + "members text,"  // 7
                    + "unread_count integer,"  // 8
                    + "blocked integer,"
                    + "hide_chat integer,"
                    + "auto_mode integer,"
                    + "lower_id text,"
                    + "upper_id text,"
                    + "contact_tel text,"
                    + "contact_id integer,"
                    + "disable integer,"
                    + "viettalk_user integer,"
                    + "private_chat integer,"
                    + "wallpaper text,"
                    + "block integer,"
                    + "temp_phone text,"
                    + "mark_unread integer,"
                    + "role text,"
                    + "workspace_code text,"
                    + "unique (id) on conflict replace);");


            // sender and data are blob columns. time, blocked and mine default to 0 when an insert
            // leaves them out.
            db.execSQL("DROP TABLE IF EXISTS message");
            db.execSQL("CREATE TABLE message("
                    + "id text primary key,"  // 0
                    + "chat_id text,"  // 1
                    + "sender blob,"  // 2
                    + "time integer default 0,"  // 3
                    + "type text,"  // 4
                    + "smsout text,"  // 5
                    + "state text,"  // 6
                    + "data blob,"  // 7
                    + "ref_msg text,"  // 8
                    + "blocked integer default 0,"  // 9
                    + "status text,"  // 10
                    + "mine integer default 0,"  // 11
                    + "user_temp_phone text,"
                    + "unique (id) on conflict replace);");

            // id_auto_increase is a plain integer column, not the rowid alias, so SQLite does not
            // fill it. It holds only what callers put into it.
            db.execSQL("DROP TABLE IF EXISTS call");
            db.execSQL("CREATE TABLE call("
                    + "id text primary key,"  // 0
                    + "caller_id text,"  // 1
                    + "caller_name text,"  // 2
                    + "caller_avatar text,"  // 3
                    + "caller_tel text,"  // 4
                    + "callee_id text,"  // 5
                    + "callee_name text,"  // 6
                    + "callee_avatar text,"  // 7
                    + "callee_tel text,"  // 8
                    + "start_time integer,"  // 9
                    + "type text,"  // 10
                    + "duration integer,"  // 11
                    + "seen integer,"  // 12
                    + "temp_phone text,"  // 13
                    + "caller_type text,"  // 14
                    + "callee_type text,"  // 15
                    + "call_from_me integer,"  // 16
                    + "call_end_state integer,"  // 17
                    + "call_end_type_local integer,"  // 18
                    + "number_of_call integer,"
                    + "merge_id text,"  // 20
                    + "id_auto_increase integer,"
                    + "unique (id) on conflict replace);");

            // Same layout as call without number_of_call and id_auto_increase. It has the same
            // replace-on-id rule.
            db.execSQL("DROP TABLE IF EXISTS call_detail");
            db.execSQL("CREATE TABLE call_detail("
                    + "id text primary key,"  // 0
                    + "caller_id text,"  // 1
                    + "caller_name text,"  // 2
                    + "caller_avatar text,"  // 3
                    + "caller_tel text,"  // 4
                    + "callee_id text,"  // 5
                    + "callee_name text,"  // 6
                    + "callee_avatar text,"  // 7
                    + "callee_tel text,"  // 8
                    + "start_time integer,"  // 9
                    + "type text,"  // 10
                    + "duration integer,"  // 11
                    + "seen integer,"  // 12
                    + "temp_phone text,"  // 13
                    + "caller_type text,"  // 14
                    + "callee_type text,"  // 15
                    + "call_from_me integer,"  // 16
                    + "call_end_state integer,"  // 17
                    + "call_end_type_local integer,"  // 18
                    + "merge_id text,"
                    + "unique (id) on conflict replace);");

            // AUTOINCREMENT means SQLite never reuses an id, even after the row with the highest
            // id is deleted. The id returned by insert is this column.
            db.execSQL("DROP TABLE IF EXISTS history_call");
            db.execSQL("CREATE TABLE history_call("
                    + "id integer primary key autoincrement,"  // 0
                    + "sip_id text,"
                    + "user_id text,"
                    + "call_type integer,"
                    + "number_of_call integer,"
                    + "last_call_time integer,"
                    + "dial_number text,"
                    + "temp_phone text);");


            // hc_id has no foreign-key constraint. Detail rows stay when their history_call row is
            // deleted and must be removed separately.
            db.execSQL("DROP TABLE IF EXISTS history_call_detail");
            db.execSQL("CREATE TABLE history_call_detail("
                    + "id integer primary key autoincrement,"  // 0
                    + "hc_id integer,"
                    + "call_duration integer,"
                    + "call_time integer,"
                    + "temp_phone text);");

            // Uniqueness is on the (key, module) pair. Inserting key "a" with module "m" twice
            // keeps only the second row. SQLite treats NULLs as distinct, so two rows with key "a"
            // and a NULL module both stay.
            db.execSQL("DROP TABLE IF EXISTS preferences");
            db.execSQL("CREATE TABLE preferences("
                    + "id integer primary key autoincrement,"  // 0
                    + "key text not null, "
                    + "value text,"
                    + "module text,"
                    + "created_date integer default 0,"
                    + "updated_date integer default 0,"
                    + "unique (key"
                    + ",module) on conflict replace);");

            // Only the autoincrement id is unique. Inserting the same post content twice without
            // an id yields two rows.
            db.execSQL("DROP TABLE IF EXISTS post");
            db.execSQL("CREATE TABLE post("
                    + "id integer primary key autoincrement,"  // 0
                    + "sender text,"  // 1
                    + "type text,"
                    + "time integer,"
                    + "likecount integer,"
                    + "commentcount integer,"
                    + "text text,"
                    + "imagelist text,"
                    + "place text,"
                    + "lastcomment text,"
                    + "liked integer,"
                    + "privacy text,"
                    + "fakeid text,"
                    + "sharepostid text,"
                    + "sharetext text,"
                    + "usershare text,"
                    + "follow integer,"
                    + "sharecount integer,"
                    + "lon integer,"
                    + "lat integer," // 19
                    + "sharetime integer,"
                    + "shareprivacy text,"
                    + "status integer,"
                    + "state text);");

            // number is the text primary key, with a replace-on-conflict rule, so each number
            // holds at most one lease row and a re-insert overwrites it.
            db.execSQL("DROP TABLE IF EXISTS lease");
            db.execSQL("CREATE TABLE lease("
                    + "number text primary key,"
                    + "phone text,"
                    + "alias text,"
                    + "status integer,"
                    + "tariff text,"
                    + "is_default integer,"
                    + "create_date integer,"
                    + "expire_date integer,"
                    + "unique (number) on conflict replace);");
        }
    }
}
