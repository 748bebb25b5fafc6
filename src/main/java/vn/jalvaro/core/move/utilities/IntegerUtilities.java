/*
 * Formats a count of seconds as zero-padded HH:MM:SS.
 */
package vn.jalvaro.core.move.utilities;

public class IntegerUtilities {

    /**
     * Example: 3725 gives second 5 and minute 62, which is at least 60, so the seconds become
     * ":05", 62 splits into 1 hour and 2 minutes, and the result is "01:02:05". Hours above 99
     * print more digits.
     */
    public static String convertToDurationTime(int totalSeconds)
    {
        String timeString;
        if (totalSeconds <= 0)
        {
            return "00:00:00";
        }
        int second = totalSeconds % 60;
        int minute = totalSeconds / 60;

        if (minute < 60)
        {
            timeString = "00"+":" + (minute < 10 ? "0" + minute : minute) + ":" + (second < 10 ? "0" + second : second);
        }
        else
        {
            timeString = ":";
            timeString += second < 10 ? "0" + second : second;
            // From here on, 'second' holds the minutes within the hour and 'minute' holds the
            // hours.
            second = minute % 60;
            minute = minute / 60;

            timeString = (minute<10 ? "0"+minute : minute)+":"
                    +(second<10 ? "0"+second : second)+timeString;
        }
        return timeString;
    }
}
