package vn.briveren.ott.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows an elapsed time as mm:ss, or h:mm:ss from one hour on, optionally followed by hundredths
 * (mm:ss.hh).
 */
public class CountingTimerView extends TextView {

    public CountingTimerView(Context context) {
        super(context);
    }

    public CountingTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountingTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param time            elapsed milliseconds; negative values show as 0
     * @param showHundredths  append the hundredths of a second
     * @param update          redraw now; false only stores the text for the next draw
     */
    public void setTime(long time, boolean showHundredths, boolean update) {
        if (time < 0) {
            time = 0;
        }
        long hundredths = (time % 1000) / 10;
        long seconds = time / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        seconds = seconds % 60;

        String text;
        if (hours > 0) {
            text = String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        } else {
            text = String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
        if (showHundredths) {
            text = text + String.format(Locale.US, ".%02d", hundredths);
        }
        setText(text);
        if (update) {
            invalidate();
        }
    }
}
