/*
 * Collects app-wide constant values: country and phone-prefix defaults, a static map URL template,
 * and nested groups of integer codes for activity results, notifications, call types, call
 * settings and error codes; it has no behavior.
 */
package vn.briveren.ott;

public class Constants {
    public static final String APP_NAME = "VietTalk";
    public static final String COUNTRY_CODE_DEFAULT = "VN";
    public static final String COUNTRY_NAME_DEFAULT = "Vietnam";
    public static final String PHONE_PREFIX_DEFAULT = "84";
    /**
     * The value is in milliseconds, as the multiplication by 1000 shows.
     */
    public static final int TIME_ONLINE = 50 * 1000; // 50s

    public static final String MAP_API = "YOUR_MAP_API_KEY";
    public static final String PACKAGE_NAME = "vn.briveren.ott";


    public static class InternetType {
        public static final int MOBILE = 0;
        public static final int WIFI = 1;
    }

    /**
     * The three %s slots are filled in order with the map centre, the API key and the marker
     * position, so a String.format call on this template needs exactly three arguments.
     */
    public static final String GOOGLE_MAP_STATIC = "http://maps.googleapis.com/maps/api/staticmap?center=%s&zoom=15&size=400x400&key=%s&sensor=false&markers=color:blue|label:Here|%s";

    /**
     * Request codes run 0 through 8 without gaps or repeats, so each returned result matches
     * exactly one start reason.
     */
    public static class ConstantsForResults {
        public static final int START_GET_CONTACT = 0;
        public static final int START_GET_LOCATION = 1;
        public static final int START_GET_FROM_GALLERY = 2;
        public static final int START_GET_FROM_CAMERA = 3;
        public static final int START_GET_FROM_CROPIMAGE = 4;
        public static final int START_ADD_PEOPLE = 5;
        public static final int CHANGE_SUBSCRIPTION = 6;
        public static final int VIEW_INTRO = 7;
        public static final int CHANGE_PROFILE_INFO = 8;
    }

    /**
     * Notification values are likewise distinct, 0 through 8.
     */
    public static class Notification {
        public static final int CHAT_NOTIFICATION = 0;
        public static final int TIMELINE_NOTIFICATION = 1;
        public static final int SIP_NOTIFICATION = 2;
        public static final int SIP_NOTIFICATION_ERROR = 3;
        public static final int ERROR_NOTIFICATION = 4;
        public static final int UPDATEAPP_NOTIFICATION = 5;
        public static final int GCM_NOTIFICATION = 6;
        public static final int MISSEDCALL_NOTIFICATION = 7;
        public static final int SIP_CODE_ERROR = 8;
    }

    /**
     * IDLE is -1 so it cannot collide with the real call kinds, which start at 0 with a missed
     * call.
     */
    public static class CallType {
        public static final int IDLE = -1;
        public static final int CALL_MISSED = 0;
        public static final int CALL_IN = 1;
        public static final int CALL_OUT = 2;
        public static final int CALL_OUT_PAID = 3;
    }

    public static class CallCode {
        /**
         * Matches the SIP 486 Busy Here status code, the response sent when the callee is busy.
         */
        public static final int CALLEE_BUSY = 486;
    }

    public static class ConversationTempPhoneSetting {
        /**
         * Zero means no choice has been made, so an int field that was never set reads as UNSET.
         */
        public static final int UNSET = 0;
        public static final int ENABLE = 1;
        public static final int DISABLE = 2;
    }

    public static class TempPhonePackage {
        public static final int NORMAL = 8;
    }

    public static class TempPhoneStatus {
        public static final int EXPIRED = 4;
    }

    public static class VivasErrorCode {
        public static final int ERROR_COMMON = 1;
        public static final int VNUM_NOT_EXIST = 2;
        public static final int ERROR_UNAUTHORIZED = 3;
    }

    public static final int UNREAD_COUNT_DEFAULT = 100;
}
