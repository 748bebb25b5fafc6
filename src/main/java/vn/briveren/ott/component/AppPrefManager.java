/*
 * Stores app settings and state as key/value pairs in one private SharedPreferences file named
 * "app_prefs", exposed as a Component obtained through getInstance. The string constants are the
 * keys that callers pass in; AppResManager, for example, reads KEYBOARD_HEIGHT from here.
 * initialize opens the file and creates one Editor that every writer reuses, so it must run before
 * any get, set or remove call, which would otherwise hit null fields. Each setter puts one value
 * and calls apply straight away, so no edits are left pending between calls. The getters read
 * directly from the preferences with a fixed default or one the caller gives.
 */
package vn.briveren.ott.component;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

import vn.jalvaro.core.move.Component;

public class AppPrefManager extends Component {
	public static final String FIRST_LOGIN = "first_login";
	public static final String USER_ID = "user_id";
	public static final String SESSION_ID = "session_id";

	public static final String IS_VINAPHONE = "is_vinaphone";

	public static final String PHONE_PREFIX = "phone_prefix";
	public static final String PHONE_NUMBER = "phone_number";

	public static final String SERVER_HOST = "server_host";
	public static final String SERVER_PORT = "server_port";
	public static final String INIT_STICKER_DB = "init_sticker_db";
	public static final String LEASE_NEW_INTRO_SCREEN = "lease_new_intro_screen";

	public static final String VIBRATE = "vibrate";
	public static final String SOUND = "sound";
	public static final String PROFILE = "profile";
	public static final String SESSION = "session";
	public static final String COUNTRY_NAME = "country_name";
	public static final String COUNTRY_CODE = "country_code";
	public static final String INPUT_PHONE_NUMBER = "input_phone_number";
	public static final String PORT = "port";
	public static final String HOST = "hot";
	public static final String LANGUAGE = "language";
	public static final String MISS_CALL = "miss_call";
	public static final String CALL_PROCESS_ID = "call_process_id";
	public static final String NEWEST_CALL_ID = "newest_call_id";
	public static final String PHOTO_NAME_CAPTURE = "photo_name_capture";
	public static final String APP_BACKGROUD = "app_backgroud";
	public static final String SPEAKER_MODE_ON = "speaker_mode_on";
	// value get from keyboard
	public static final String KEYBOARD_HEIGHT = "keyboard_height";

	//notify timeline chat
	public static final String NOTIFY_TIMELINE = "notify_timeline";
	public static final String NOTIFY_TIMELINE_NUMBER = "notify_timeline_number";
	public static final String NOTIFY_TIMELINE_RING = "notify_timeline_ring";
	public static final String NOTIFY_TIMELINE_VIBRATE = "notify_timeline_vibrate";
	public static final String NOTIFY_MESSAGE = "notify_message";
	public static final String NOTIFY_MESSAGE_RING = "notify_message_ring";
	public static final String NOTIFY_MESSAGE_VIBRATE = "notify_message_vibrate";
	// location
	public static final String LAST_LOCATION_TIME = "last_location_time_scan";
	public static final String LAST_LATITUDE = "last_latitude_scan";
	public static final String LAST_LONGITUDE = "last_longitude_scan";
	// nearby seach
	public static final String NEARBY_SEARCH_GENDER = "nearby_search_gender";
	public static final String NEARBY_SEARCH_MIN_AGE = "nearby_search_min_age";
	public static final String NEARBY_SEARCH_MAX_AGE = "nearby_search_max_age";
	public static final String NEARBY_SEARCH_DISTANCE = "nearby_search_distance";
	public static final String NEARBY_SEARCH_TIME = "nearby_search_time";
	// chat count time key
    public static final String KEY_CONTACT_TIME = "key_contact_time";
	public static final String KEY_CHAT_TIME = "key_chat_time";
	public static final String KEY_LOCATION = "key_location";
	// viettalk id
	public static final String VIETTALK_ID = "viettalk_id:";
    // nearby call
	public static final String LOCATION_UPPER = "location_upper";
	public static final String LOCATION_LOWER = "location_lower";

    /**
     * Kept from construction so that initialize can open the preferences file later; nothing reads
     * it before then.
     */
    private Context context;
	private SharedPreferences preferences;
	/**
	 * This one editor is shared by all writers. It stays null until initialize runs, or if the
	 * preferences object is null, and every set, remove and removeAll call dereferences it.
	 */
	private SharedPreferences.Editor editor;

    public AppPrefManager(Context context) {
		this.context = context;
	}

	public static AppPrefManager getInstance(){
		return getInstance(AppPrefManager.class);
	}

	@Override
	protected void initialize() {
		// MODE_PRIVATE keeps the file readable only by this app.
		preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
		if (preferences != null)
			editor = preferences.edit();
	}

	@Override
	protected void start() {
		
	}

	@Override
	protected void stop() {
		
	}

	/**
	 * apply updates the in-memory preferences at once and writes to disk in the background, so a
	 * hasKey right after this already returns false.
	 */
	public void remove(String key) {
		editor.remove(key);
		editor.apply();
	}
	
	/**
	 * Clears every key in the file, not only the ones named by this class's constants. That
	 * includes values such as KEYBOARD_HEIGHT that AppResManager relies on.
	 */
	public void removeAll() {
		editor.clear();
		editor.apply();
	}

	/**
	 * Returns the names of all stored entries. Their order follows the map from getAll and is not
	 * defined, and an empty file gives an empty list.
	 */
	public ArrayList<String> getAllKey() {
		ArrayList<String> list = new ArrayList<>();
		Map<String, ?> map = preferences.getAll();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			list.add(entry.getKey());
		}
		return list;
	}

	public boolean hasKey(String key) {
		return preferences.contains(key);
	}

	/**
	 * Returns this so that calls can be chained, as in setString(a, x).setInt(b, 1), though each
	 * call still applies on its own. Under SharedPreferences rules, putting a null value removes
	 * the key.
	 */
	public AppPrefManager setString(String key, String value) {
		editor.putString(key, value);
		editor.apply();
		return this;
	}

	/**
	 * A missing key gives the empty string, not null. Reading a key that was stored as another
	 * type throws ClassCastException, as every typed getter here does.
	 */
	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public String getString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public AppPrefManager setLong(String key, long value) {
		editor.putLong(key, value);
		editor.apply();
		return this;
	}

	public long getLong(String key) {
		return preferences.getLong(key, 0);
	}

	public long getLong(String key, long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

	public AppPrefManager setBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.apply();
		return this;
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public AppPrefManager setFloat(String key, float value) {
		editor.putFloat(key, value);
		editor.apply();
		return this;
	}

	public float getFloat(String key) {
		return preferences.getFloat(key, 0);
	}

	public float getFloat(String key, float defaultValue) {
		return preferences.getFloat(key, defaultValue);
	}

	public AppPrefManager setInt(String key, int value) {
		editor.putInt(key, value);
		editor.apply();
		return this;
	}

	/**
	 * Missing keys read as 0, so a caller cannot tell a stored 0 from an absent key without
	 * hasKey. AppResManager uses this to detect an unset keyboard height.
	 */
	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	/**
	 * The fixed-key setters return nothing, so unlike the generic ones they cannot be chained.
	 */
	public void setVibrate(boolean isOn) {
		editor.putBoolean(VIBRATE, isOn);
		editor.apply();
	}

	/**
	 * Unlike the generic getBoolean, vibration and sound both default to on (true) when they were
	 * never set.
	 */
	public boolean isVibrate() {
		return preferences.getBoolean(VIBRATE, true);
	}

	public void setSound(boolean isOn) {
		editor.putBoolean(SOUND, isOn);
		editor.apply();
	}

	public boolean isSoundOn() {
		return preferences.getBoolean(SOUND, true);
	}

	public void setIsVinaphone(boolean isVinaphone) {
		editor.putBoolean(IS_VINAPHONE, isVinaphone);
		editor.apply();
	}

	public boolean isVinaphone() {
		return preferences.getBoolean(IS_VINAPHONE, false);
	}
}
