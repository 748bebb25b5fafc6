/*
 * Stores typed preferences as text rows in a content provider table, scoped by a module name and,
 * for the plain typed accessors, by the current user id. Instances are cached per module. The
 * plain set/get methods pass each key through buildKey, which appends ":" and the user id, while
 * the RK methods use the key as given. Every write goes through insertKeyValue, which turns the
 * value into text and updates the matching row before falling back to an insert. Every read goes
 * through getKeyValue, whose ItemNotFoundException each getter turns into a default, and parsing
 * happens on read, so a getter's type must match what was written.
 */
package vn.briveren.ott.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

public class PreferenceProvider {

    /**
     * Used by every ContentResolver call; getInstance overwrites it on each call for this module,
     * so it holds the most recent caller's context.
     */
    private Context context = null;
    /**
     * Set once at construction; every query, update and delete filters on it, so rows of different
     * modules never mix.
     */
    private String module = DEFAULT_MODULE;
    /**
     * One shared instance per module (the SIP process and the app's threads use "sip_pref" and the
     * default module at the same time); every getInstance call rebinds its context.
     */
    private static final Map<String, PreferenceProvider> instances = new HashMap<>();

    /**
     * Cached user id for buildKey; 0 means not yet known and makes the next keyed call reload it
     * from storage.
     */
    private long currentUserId = 0;

    private PreferenceProvider(Context context, String module) {

        setContext(context);
        setModule(module);

    }

    /**
     * The instance of DEFAULT_MODULE.
     */
    public static PreferenceProvider getInstance(Context context) {

        return getInstance(context, DEFAULT_MODULE);

    }

    /**
     * Only the first call for a module constructs. Later calls overwrite the context on the same
     * object, for every holder of that module.
     */
    public static synchronized PreferenceProvider getInstance(Context context, String module) {
        PreferenceProvider instance = instances.get(module);
        if (instance == null) {
            instance = new PreferenceProvider(context, module);
            instances.put(module, instance);
        } else {
            // An existing instance keeps its module and cached user id; only the context changes.
            instance.setContext(context);
        }

        return instance;
    }

    private void setModule(String module) {
        this.module = module;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private void setCurrentUserId(long userId){
        this.currentUserId = userId;
    }

    /**
     * Updates the cache first, then persists the id under the raw USER_ID key (no suffix) in this
     * module, so a buildKey call in the same module can reload it later.
     */
    public PreferenceProvider setUserId(long userId) {

        setCurrentUserId(userId);
        setRKLong(USER_ID, userId);
        return this;

    }

     /**
      * Reads the raw USER_ID row and returns 0 when it is absent; a non-numeric stored text makes
      * Long.parseLong throw NumberFormatException.
      */
     public long getUserId(){
        return getRKLong(USER_ID, 0);
     }

    /**
     * Appends ":" and the cached user id, reading USER_ID from storage first when the cache is 0.
     * Example: with user 42, "theme" becomes "theme:42". With no stored id the read returns 0 and
     * the key becomes "theme:0", and because the cache stays 0, every later call repeats that read
     * until setUserId runs.
     */
    private final String buildKey(final String key){
        if ( currentUserId > 0 ) {
            return key + ":" + currentUserId;
        }else{
            currentUserId = getUserId();
            return key + ":" + currentUserId;
        }

    }

    /**
     * Checks the key exactly as given, without the user suffix that the typed accessors add, so
     * hasKey("theme") does not see a value written by setString("theme", ...) as "theme:42".
     */
    public boolean hasKey(String key){
        return hasKeyValue(key);
    }

    /**
     * Deletes only the current user's suffixed row in this module.
     */
    public PreferenceProvider remove(String key){
        removeRK(buildKey(key));
        return this;
    }

    /**
     * The value is stored as text through String.valueOf, so a null value becomes the text "null"
     * instead of removing the key, and getString then returns "null".
     */
    public PreferenceProvider setString(String key, String value){
        setRKString(buildKey(key), value);
        return this;
    }

    public PreferenceProvider setInt(String key, Integer value){
        setRKInt(buildKey(key), value);
        return this;
    }

    public PreferenceProvider setLong(String key, Long value){
        setRKLong(buildKey(key), value);
        return this;
    }

    public PreferenceProvider setFloat(String key, Float value){
        setRKFloat(buildKey(key), value);
        return this;
    }

    public PreferenceProvider setDouble(String key, Double value){
        setRKDouble(buildKey(key), value);
        return this;
    }

    public PreferenceProvider setBoolean(String key, Boolean value){
        setRKBoolean(buildKey(key), value);
        return this;
    }

    /**
     * A missing key yields an empty string, unlike the overload that takes a default.
     */
    public String getString(String key){
        return getRKString(buildKey(key));
    }

    public String getString(String key, String defValue){
        return getRKString(buildKey(key), defValue);
    }

    /**
     * A missing key yields 0. A stored text that is not an integer, such as "1.5" written by
     * setDouble, makes Integer.parseInt throw NumberFormatException to the caller.
     */
    public int getInt(String key){
        return getRKInt(buildKey(key));
    }

    public int getInt(String key, int defValue){
        return getRKInt(buildKey(key), defValue);
    }

    public long getLong(String key){
        return getRKLong(buildKey(key));
    }

    public long getLong(String key, long defValue){
        return getRKLong(buildKey(key), defValue);
    }

    public float getFloat(String key){
        return getRKFloat(buildKey(key));
    }

    public float getFloat(String key, float defValue){
        return getRKFloat(buildKey(key) ,defValue);
    }

    public double getDouble(String key){
        return getRKDouble(buildKey(key));
    }

    public double getDouble(String key, double defValue){
        return getRKDouble(buildKey(key), defValue);
    }

    public boolean getBoolean(String key){
        return getRKBoolean(buildKey(key));
    }

    public boolean getBoolean(String key, boolean defValue){
        return getRKBoolean(buildKey(key), defValue);
    }

    /**
     * The RK methods skip buildKey and use the key verbatim, so their rows are shared by all users
     * within the module.
     */
    public PreferenceProvider removeRK(String key){
        removeKeyValue(key);
        return this;
    }

    public PreferenceProvider setRKString(String key, String value){
        insertKeyValue(key, value);
        return this;
    }

    public PreferenceProvider setRKInt(String key, Integer value){
        insertKeyValue(key, value);
        return this;
    }

    public PreferenceProvider setRKLong(String key, Long value){
        insertKeyValue(key, value);
        return this;
    }

    public PreferenceProvider setRKFloat(String key, Float value){
        insertKeyValue(key, value);
        return this;
    }

    public PreferenceProvider setRKDouble(String key, Double value){
        insertKeyValue(key, value);
        return this;
    }

    public PreferenceProvider setRKBoolean(String key, Boolean value){
        insertKeyValue(key, value);
        return this;
    }

    public String getRKString(String key){
        try{
            return getKeyValue(key);
        }catch(ItemNotFoundException ex){
            return "";
        }
    }

    public String getRKString(String key, String defValue){
        try{
            return getKeyValue(key);
        }catch(ItemNotFoundException ex){
            return defValue;
        }
    }

    public int getRKInt(String key){
        try{
            String value = getKeyValue(key);
            return Integer.parseInt(value);
        }catch(ItemNotFoundException ex){
            return 0;
        }
    }

    public int getRKInt(String key, int defValue){
        try{
            String value = getKeyValue(key);
            return Integer.parseInt(value);
        }catch(ItemNotFoundException ex){
            return defValue;
        }
    }

    public long getRKLong(String key){
        try{
            String value = getKeyValue(key);
            return Long.parseLong(value);
        }catch(ItemNotFoundException ex){
            return 0;
        }
    }

    public long getRKLong(String key, long defValue){
        try{
            String value = getKeyValue(key);
            return Long.parseLong(value);
        }catch(ItemNotFoundException ex){
            return defValue;
        }
    }

    public float getRKFloat(String key){
        try{
            String value = getKeyValue(key);
            return Float.parseFloat(value);
        }catch(ItemNotFoundException ex){
            return 0;
        }
    }

    public float getRKFloat(String key, float defValue){
        try{
            String value = getKeyValue(key);
            return Float.parseFloat(value);
        }catch(ItemNotFoundException ex){
            return defValue;
        }
    }

    public double getRKDouble(String key){
        try{
            String value = getKeyValue(key);
            return Double.parseDouble(value);
        }catch(ItemNotFoundException ex){
            return 0;
        }
    }

    public double getRKDouble(String key, double defValue){
        try{
            String value = getKeyValue(key);
            return Double.parseDouble(value);
        }catch(ItemNotFoundException ex){
            return defValue;
        }
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case; any other stored text,
     * including "1", reads as false.
     */
    public boolean getRKBoolean(String key){
        try{
            String value = getKeyValue(key);
            return Boolean.parseBoolean(value);
        }catch(ItemNotFoundException ex){
            return false;
        }
    }

    public boolean getRKBoolean(String key, boolean defValue){
        try{
            String value = getKeyValue(key);
            return Boolean.parseBoolean(value);
        }catch(ItemNotFoundException ex){
            return defValue;
        }
    }

    /**
     * Exception được dùng khi không tìm thấy item trong table
     */
    public static class ItemNotFoundException extends Exception {
        public ItemNotFoundException() {
            super();
        }

        public ItemNotFoundException(String detailMessage) {
            super(detailMessage);
        }

        /**
         * Formats the message with String.format, so getKeyValue's "%s" is replaced by the key.
         */
        public ItemNotFoundException(String detailMessage, Object... params) {
            super(String.format(detailMessage, params));
        }

        public ItemNotFoundException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public ItemNotFoundException(Throwable throwable) {
            super(throwable);
        }
    }

    public void init() {

    }

    /**
     * Selects the row matching both key and module and returns its value column. Both a null
     * cursor and zero rows end in ItemNotFoundException, which every public getter turns into its
     * default.
     */
    private String getKeyValue(String key) throws ItemNotFoundException {
        StringBuffer selection = new StringBuffer();
        selection.append(PreferenceProviders.COL_KEY).append(" = ?");
        selection.append(" AND ").append(PreferenceProviders.COL_MODULE).append(" = ?");

        Cursor c = context.getContentResolver().query(
                PreferenceProviders.CONTENT_URI,
                new String[]{PreferenceProviders.COL_KEY, PreferenceProviders.COL_VALUE},
                selection.toString(),
                new String[]{key, module},
                null);

        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    // Index 1 is COL_VALUE in the projection. If several rows match, only the
                    // first is read.
                    return c.getString(1);
                }
            } finally {
                // Runs even on the return path, so the cursor is closed whether or not a value was
                // found.
                c.close();
            }
        }

        throw new ItemNotFoundException("Value for Key <%s> not found", key);
    }

    /**
     * Projects only the key column because only the row count matters; a null cursor yields false.
     */
    private boolean hasKeyValue(String key){
        StringBuffer selection = new StringBuffer();
        selection.append(PreferenceProviders.COL_KEY).append(" = ?");
        selection.append(" AND ").append(PreferenceProviders.COL_MODULE).append(" = ?");

        Cursor c = context.getContentResolver().query(
                PreferenceProviders.CONTENT_URI,
                new String[]{
                        PreferenceProviders.COL_KEY
                },
                selection.toString(), new String[]{key, module}, null);

        if (c != null) {
            try {
                return c.getCount() > 0;
            }
            finally {
                c.close();
            }
        }

        return false;
    }

    /**
     * Writes by update-then-insert: it rewrites the value, module and updated_date of an existing
     * (key, module) row, and inserts only when no row matched. It returns true only when an insert
     * produced a URI. A successful update, or any exception (which is swallowed), returns false,
     * and the public setters ignore the result.
     */
    private boolean insertKeyValue(String key, Object value) {
        Uri uri = null;
        try {

            long time = System.currentTimeMillis();

            ContentValues values = new ContentValues();
            values.put(PreferenceProviders.COL_KEY, key);
            values.put(PreferenceProviders.COL_VALUE, String.valueOf(value));
            values.put(PreferenceProviders.COL_MODULE, module);
            values.put(PreferenceProviders.COL_UPDATED_DATE, time);

            StringBuffer selection = new StringBuffer();
            selection.append(PreferenceProviders.COL_KEY).append(" = ?");
            selection.append(" AND ").append(PreferenceProviders.COL_MODULE).append(" = ?");

            long affected = context.getContentResolver().update(PreferenceProviders.CONTENT_URI, values, selection.toString(), new String[]{key, module});
            if (affected == 0) {
                // created_date is added only on the insert path, so an update keeps the row's
                // original creation time.
                values.put(PreferenceProviders.COL_CREATED_DATE, time);
                uri = context.getContentResolver().insert(PreferenceProviders.CONTENT_URI, values);
            }

        } catch (Exception ex) {

        }

        return (uri != null);
    }

    /**
     * Returns whether at least one row was deleted; removeRK ignores the result.
     */
    private boolean removeKeyValue(String key) {

        StringBuffer selection = new StringBuffer();

        selection.append(PreferenceProviders.COL_KEY).append(" = ?");
        selection.append(" AND ").append(PreferenceProviders.COL_MODULE).append(" = ?");

        long affected = context.getContentResolver().delete(PreferenceProviders.CONTENT_URI, selection.toString(), new String[]{key, module});

        return (affected > 0);

    }

    /**
     * Table, column names and content URI targeted by every query here; insertKeyValue tries to
     * keep one row per key and module pair.
     */
    public static class PreferenceProviders implements BaseColumns {
        public static final String TABLE = "preferences";
        public static final String COL_ID = "id";
        public static final String COL_KEY = "key";
        public static final String COL_VALUE = "value";
        public static final String COL_MODULE = "module";
        public static final String COL_CREATED_DATE = "created_date";
        public static final String COL_UPDATED_DATE = "updated_date";
        public static final Uri CONTENT_URI = Uri.parse("content://vn.briveren.ott.provider.AppContentProvider/" + TABLE);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vn.vinaphone.ott.preferences";
    }

    public static final String DEFAULT_MODULE = "app_pref";
    public static final String SIP_MODULE = "sip_pref";

    /**
     * Key names for the accessors above. The typed accessors add the user suffix, while USER_ID is
     * read and written raw.
     */
    public static final String SIP_ID = "sip_id";
    public static final String SIP_USERNAME = "sip_username";
    public static final String SIP_DOMAIN = "sip_domain";
    public static final String SIP_PASSWORD = "sip_password";
    public static final String SIP_PROXY = "sip_proxy";
    public static final String USER_ID = "user_id";
    public static final String SESSION_ID = "session_id";
    public static final String SIP_UID = "sip_uid";

    public static final String CALLING = "calling";
    public static final String RECEIVE_NEW_CALL = "receive_new_call";
    public static final String MAKE_CALL = "make_call";
    public static final String MAKE_CALL_REPLY = "make_call_reply";
    public static final String AUTO_ANSWER = "auto_answer";
    public static final String CALLEE_ID = "callee_id";
    public static final String CALL_SESSION_ID = "call_session_id";
    public static final String PUSH_CALL = "push_call";
    public static final String GSM_CALL_TIME = "gsm_call_time";
    public static final String GSM_CALL = "gsm_call";
}
