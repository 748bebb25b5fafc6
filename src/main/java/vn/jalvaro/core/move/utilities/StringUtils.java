/*
 * String helpers for whitespace, null-like values, random ids, MIME lookup and a local-to-country
 * phone prefix.
 */
package vn.jalvaro.core.move.utilities;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.UUID;

public class StringUtils {
    /**
     * Trims, then halves runs of spaces until none remain: "a    b" becomes "a  b", then "a b".
     * Tabs are left as they are, and null throws.
     */
    public static String deleteSpaceNoNeed(String string)
    {
        string = string.trim();
        while (string.contains("  "))
        {
            string = string.replace("  "," ");
        }
        return string;
    }

    public static String getString(String string)
    {
        return getString(string, "");
    }

    /**
     * Treats null, "null" and "(null)", in any letter case, as missing and returns defaultVal.
     */
    public static String getString(String string, String defaultVal)
    {
        return string == null || string.equalsIgnoreCase("null") || string.equalsIgnoreCase("(null)")?defaultVal:string;
    }

    /**
     * Returns true for null or for a string whose trim() is empty, otherwise false.
     */
    public static boolean isEmpty(String s) {
        if(s == null)
        {
            return true;
        }

        if(s.trim().isEmpty())
        {
            return true;
        }

        if(TextUtils.isEmpty(s.trim()))
        {
            return true;
        }
        if(s.equals(""))
        {
            return true;
        }

        if(s.length() > 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Removes every trailing '=', so "abc==" becomes "abc". Null throws.
     */
    public static String uuidEncode(String data){
        while (data.endsWith("=")) {
            data = data.substring(0, data.length() - 1);
        }
        return data;
    }

    /**
     * Gives the 32 hex digits of a random UUID with its hyphens removed.
     */
    public static String randomString()
    {
        String uuid = UUID.randomUUID().toString();
        uuid = uuid.replaceAll("-", "");
        return uuid;
    }

    /**
     * Returns null when MimeTypeMap has no mapping for the extension.
     */
    public static String getMimeType(String fullName)
    {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(fullName);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Swaps a leading '0' for "84", so "0912345678" becomes "84912345678". A lone "0" and null are
     * returned unchanged.
     */
    public static String convertPhoneNumberToVN(String phone)
    {
        if (phone != null && phone.startsWith("0") && phone.length() > 1)
        {
            phone = "84"+phone.substring(1);
        }
        return phone;
    }
}
