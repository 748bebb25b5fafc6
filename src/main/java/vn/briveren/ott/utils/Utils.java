/*
 * Gathers static helpers for the app; the only state the class keeps is the id counter. The
 * connectivity checks build on isInternetConnected, which LocationUtils also calls. The date
 * helpers all go through format, and the three relative-time helpers share relative.
 * changeLocaleSetting sets the default locale, which format then uses.
 */
package vn.briveren.ott.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import vn.jalvaro.core.move.constants.Constants;

/**
 * Static helpers used all over the app: ids, connectivity, device data, locale, keyboard, and
 * the formatting of times, money and phone numbers.
 */
public class Utils {

    /**
     * Seeded from the clock so ids stay above those of earlier runs; never 0 (0 marks a push).
     */
    private static final AtomicLong SYSTEM_ID = new AtomicLong(System.currentTimeMillis() * 1000);

    /**
     * The server sends an active time up to this value for a user who is online now.
     */
    private static final long ONLINE_ACTIVE_TIME = 50000;
    /**
     * Five minutes: checkOnline counts a user as online when the last activity is less than this
     * far from now, in either direction.
     */
    private static final long ONLINE_WINDOW = 5 * DateUtils.MINUTE_IN_MILLIS;

    /**
     * incrementAndGet gives each caller a distinct value, even across threads; a start at 2,000 ms
     * gives the seed 2,000,000 and the first id 2,000,001.
     */
    public static long getSystemId() {
        return SYSTEM_ID.incrementAndGet();
    }

    // ---------------------------------------------------------------- connectivity, device

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null result means there is no active network, which counts as offline, as does a
        // missing ConnectivityManager above.
        return info != null && info.isConnected();
    }

    public static boolean isOnline(Context context) {
        return isInternetConnected(context);
    }

    /**
     * Connected, and the network says it reaches the internet.
     */
    public static boolean hasActiveInternetConnection(Context context) {
        if (!isInternetConnected(context)) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : cm.getNetworkCapabilities(network);
        // With no active network object or no capabilities, the earlier isConnected result
        // decides; only a network that reports capabilities without INTERNET gives false.
        return capabilities == null || capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        // The manufacturer is left out when the model already starts with it, case aside: maker
        // "Maker" with model "maker X1" gives "maker X1", and with model "X1" gives "Maker X1".
        return model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US)) ? model : manufacturer + " " + model;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Android version label of an API level, e.g. "Android 9 (API 28)".
     */
    public static String getCompatibility(int sdkInt) {
        // Only the running device's own API level has a known release name; any other level gives
        // "Android API " and the number, e.g. 21 on a device at 28 gives "Android API 21".
        String release = sdkInt == Build.VERSION.SDK_INT ? Build.VERSION.RELEASE : null;
        return release == null ? "Android API " + sdkInt : "Android " + release + " (API " + sdkInt + ")";
    }

    public static boolean checkCameraHardware(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static void enableReceiver(Context context, Class<?> receiver) {
        setReceiverState(context, receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static void disableReceiver(Context context, Class<?> receiver) {
        setReceiverState(context, receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private static void setReceiverState(Context context, Class<?> receiver, int state) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, receiver),
                state, PackageManager.DONT_KILL_APP);
    }

    /**
     * Opens the SMS app with the number and text filled in.
     */
    public static void composeMessage(Context context, String number, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", body);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // resolveActivity is null when no app handles smsto, and then nothing is started instead
        // of startActivity throwing.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    public static File getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * Applies the language to the context's resources and the default locale. True when the
     * language was not the one in use.
     */
    public static boolean changeLocaleSetting(Context context, String language) {
        Locale locale = new Locale(language);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Compared before anything is changed, and only by language, so "en" against a current
        // "en_US" counts as unchanged.
        boolean changed = !locale.getLanguage().equals(configuration.locale.getLanguage());
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        Context application = context.getApplicationContext();
        // The application's resources are updated too when they are a different object, so text
        // loaded through the application context also follows the new language.
        if (application != null && application.getResources() != resources) {
            Resources appResources = application.getResources();
            Configuration appConfiguration = appResources.getConfiguration();
            appConfiguration.setLocale(locale);
            appResources.updateConfiguration(appConfiguration, appResources.getDisplayMetrics());
        }
        return changed;
    }

    // ---------------------------------------------------------------- sizes, views, keyboard

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimension, which gives a height of
        // 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getActionBarCompatSize(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static int getToolbarHeight(Context context) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        // The int cast drops the fraction, while getActionBarCompatSize rounds to whole pixels, so
        // the two can differ by a pixel.
        int height = (int) attributes.getDimension(0, 0);
        // Once recycled the array must not be read again, so the height is taken first.
        attributes.recycle();
        return height;
    }

    public static float convertDpToPixel(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Size of the bitmap in KiB.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }

    public static void fadeAnimation(final View view, final boolean show) {
        // Cancelling first stops a running fade; a cancelled hide does not run its end action, so
        // it cannot set GONE after a show started right after it.
        view.animate().cancel();
        if (show) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(300).setListener(null);
        } else {
            view.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                    // Alpha goes back to 1 after hiding, so the view is opaque if something else
                    // makes it visible later.
                    view.setAlpha(1f);
                }
            });
        }
    }

    public static void forceShowSoftKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput toggles: when the keyboard is already up, this call hides it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static void hideSoftKeyBoard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view's window token is used, which still lets the
            // window's keyboard be hidden.
            view = activity.getWindow().getDecorView();
        }
        hideSoftKeyBoard(view, activity);
    }

    // ---------------------------------------------------------------- text

    public static int GCD(int a, int b) {
        // Euclid's method: GCD(12, 18) calls GCD(18, 12), GCD(12, 6), GCD(6, 0) and returns 6;
        // GCD(0, 0) gives 0.
        return b == 0 ? a : GCD(b, a % b);
    }

    /**
     * Vietnamese text without its diacritics, e.g. "ĐẶNG VĂN" gives "DANG VAN".
     */
    public static String removeMark(String text) {
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        // NFD splits accented letters into a base letter plus combining marks, which \p{M}
        // removes; đ and Đ are letters of their own, not a marked d, so they are swapped by hand.
        return decomposed.replaceAll("\\p{M}", "").replace('đ', 'd').replace('Đ', 'D');
    }

    /**
     * Letters, digits and spaces only.
     */
    public static boolean isName(String name) {
        // Constants.VALID_NAME is matched against the upper-cased text; null gives false.
        return name != null && name.toUpperCase(Locale.ROOT).matches(Constants.VALID_NAME);
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                builder.append(':');
            }
            // & 0xFF turns a negative byte into 0..255 so %02X prints two digits: byte -1 gives
            // "FF", and the bytes 10 and -1 give "0A:FF".
            builder.append(String.format(Locale.US, "%02X", bytes[i] & 0xFF));
        }
        return builder.toString();
    }

    /**
     * An E.164 number without its "+", e.g. "+84912345678" gives "84912345678".
     */
    public static String formatPhoneNumberWithoutPlus(String phone) {
        return phone != null && phone.startsWith("+") ? phone.substring(1) : phone;
    }

    /**
     * A phone book number in the account form (country code, no "+"): "0912345678" with prefix
     * "84" gives "84912345678"; "+84 912..." and "0084912..." give "84912...".
     */
    public static String formatPhoneNumberWithoutCountry(String phone, String prefix) {
        // Spaces are dropped in every branch.
        phone = phone.replaceAll("\\s", "");
        if (phone.startsWith("+")) {
            return phone.substring(1);
        }
        // Checked after "+" and before a single "0", because "00" also starts with "0": otherwise
        // "0084912" with prefix "84" would become "84084912".
        if (phone.startsWith("00")) {
            return phone.substring(2);
        }
        if (phone.startsWith("0")) {
            return prefix + phone.substring(1);
        }
        return phone;
    }

    public static String formatMoney(double amount) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        // Dots group thousands, a comma marks decimals, and at most two decimals are kept:
        // 1234567.891 gives "1.234.567,89" and 5.0 gives "5".
        return new DecimalFormat("#,##0.##", symbols).format(amount);
    }

    // ---------------------------------------------------------------- times

    /**
     * Online when the server marks the user as active now, or the last activity is recent.
     */
    public static boolean checkOnline(long activeTime) {
        // A positive value up to 50000 is the server's online marker; a larger value is a
        // timestamp that counts when within five minutes of now either way, so a clock a little
        // off still works. Zero or less is offline.
        return activeTime > 0 && (activeTime <= ONLINE_ACTIVE_TIME
                || Math.abs(System.currentTimeMillis() - activeTime) < ONLINE_WINDOW);
    }

    public static int ageFromBirthDate(long dob) {
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(dob);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // A year is taken off when this year's birthday has not come yet: born on day 20 of a
        // month and today is day 10 of that month, the months are equal and 10 < 20, so age drops
        // by one.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        // A birth date in the future would give a negative age, which is clamped to 0.
        return Math.max(age, 0);
    }

    public static String timeAgo(Context context, long time) {
        return relative(time).toString();
    }

    public static String timeForActiveTime(Context context, long time) {
        return relative(time).toString();
    }

    public static CharSequence callFromAgo(Context context, long time) {
        return relative(time);
    }

    private static CharSequence relative(long time) {
        long now = System.currentTimeMillis();
        // A future time is clamped to now, so it never shows as ahead of now; MINUTE_IN_MILLIS is
        // the smallest unit shown, so anything under a minute reads as 0 minutes ago.
        return DateUtils.getRelativeTimeSpanString(Math.min(time, now), now, DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * Hour today, weekday within the week, date before.
     */
    public static String timeForChatList(Context context, long time) {
        long now = System.currentTimeMillis();
        if (DateUtils.isToday(time)) {
            return format("HH:mm", time);
        }
        // Not today and less than seven days old gives the weekday; a future time on another day
        // also lands here, because the difference is negative.
        if (now - time < 7 * DateUtils.DAY_IN_MILLIS) {
            return convertDayOfWeek(context, time);
        }
        return format("dd/MM/yyyy", time);
    }

    public static String timeInChat(long time) {
        return format("HH:mm", time);
    }

    public static String timeInDay(long time) {
        return format("EEEE, dd/MM/yyyy", time);
    }

    public static String convertDayOfWeek(Context context, long time) {
        return format("EEEE", time);
    }

    public static String convertTimestampToDate(long time) {
        return format("HH:mm dd/MM/yyyy", time);
    }

    public static String convertTimestampToDateQuote(long time) {
        return format("dd/MM/yyyy HH:mm", time);
    }

    /**
     * Start or end date of a subscription (ms).
     */
    public static String getDateSubscription(long time) {
        return format("dd/MM/yyyy", time);
    }

    public static String convertToMonthDayYearFormat(long time) {
        return format("MM/dd/yyyy", time);
    }

    /**
     * Seconds as "m:ss", or "h:mm:ss" from one hour.
     */
    public static String convertTimeDuration(long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long rest = seconds % 60;
        // Minutes are zero-padded only when hours are shown: 75 gives "1:15" and 3725 gives
        // "1:02:05".
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest)
                : String.format(Locale.US, "%d:%02d", minutes, rest);
    }

    private static String format(String pattern, long time) {
        // Each call builds its own SimpleDateFormat, so no formatter is shared between threads;
        // weekday names follow the default locale and so change with changeLocaleSetting.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
