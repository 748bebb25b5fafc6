/*
 * Extends the shared CoreLog with one accessor per app area, such as chat, SIP, TCP or JNI. Each
 * accessor returns the Timber tree that CoreLog's tag() yields for a fixed tag string, so callers
 * write AppLog.tagSip().e(...) instead of passing a tag by hand each time.
 */
package vn.briveren.ott;

import vn.jalvaro.core.move.CoreLog;
import vn.jalvaro.core.move.utilities.Timber;

public class AppLog extends CoreLog {

    /**
     * All ten tags share the VT_ prefix, so this app's log lines can be filtered as a group, and
     * each tag constant is used by exactly one accessor below.
     */
    private static final String TAG_APP = "VT_APP";
    private static final String TAG_CHAT = "VT_CHAT";
    private static final String TAG_EWALLET = "VT_EWALLET";
    private static final String TAG_CONTACT = "VT_CONTACT";
    private static final String TAG_CONNECTION = "VT_CONNECTION";
    private static final String TAG_DATABASE = "VT_DATABASE";
    private static final String TAG_SIP = "VT_SIP";
    private static final String TAG_TCP = "VT_TCP";
    private static final String TAG_REQUEST = "VT_REQUEST";
    private static final String TAG_JNI = "VT_JNI";

    public static Timber.Tree tagApp() {
        return tag(TAG_APP);
    }

    public static Timber.Tree tagChat() {
        return tag(TAG_CHAT);
    }

    public static Timber.Tree tagContact() {
        return tag(TAG_CONTACT);
    }

    public static Timber.Tree tagConnection() {
        return tag(TAG_CONNECTION);
    }

    public static Timber.Tree tagDatabase() {
        return tag(TAG_DATABASE);
    }

    public static Timber.Tree tagSip() {
        return tag(TAG_SIP);
    }

    public static Timber.Tree tagRequest() {
        return tag(TAG_REQUEST);
    }

    public static Timber.Tree tagTcp() {
        return tag(TAG_TCP);
    }

    public static Timber.Tree tagEwallet() {
        return tag(TAG_EWALLET);
    }

    public static Timber.Tree tagJni() {
        return tag(TAG_JNI);
    }
}
