/*
 * Formats epoch-millisecond values as a day-first date and time, or as an HH:MM:SS duration.
 */
package vn.jalvaro.core.move.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LongUtilities {
    public static String convertToMonthDayYearHourMinuteFormat(long date)
    {
        // The pattern is day/month/year in the device's default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm",Locale.getDefault());

        return simpleDateFormat.format(new Date(date));
    }

    /**
     * Anything up to and including 1000 ms gives "00:00:00". Larger values are cut down to whole
     * seconds (1999 gives "00:00:01"), then formatted like the int version, so 3725000 gives
     * "01:02:05".
     */
    public static String convertToDurationTime(long milliseconds)
    {
        String timeString;
        if (milliseconds <= 1000)
        {
            return "00:00:00";
        }
        long second = (milliseconds / 1000) % 60;
        long minute = (milliseconds / 1000) / 60;

        if (minute < 60)
        {
            timeString = "00"+":" + (minute < 10 ? "0" + minute : minute) + ":" + (second < 10 ? "0" + second : second);
        }
        else
        {
            timeString = ":";
            timeString += second < 10 ? "0" + second : second;
            second = minute % 60;
            minute = minute / 60;

            timeString = (minute<10 ? "0"+minute : minute)+":"
                    +(second<10 ? "0"+second : second)+timeString;
        }
        return timeString;
    }
}
