/*
 * Keeps every showing banner in the static shown list. show builds a TextView, adds it to the
 * activity's content frame and registers the crouton. hide and clearCroutonsForActivity detach
 * views and drop entries. Since the list is static and each entry holds its activity, a crouton
 * stays referenced until it is hidden or its activity is cleared.
 */
package vn.briveren.ott.utils.widget.crouton;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A one-line banner laid over the top of an activity's content. Croutons of an activity are kept
 * in a list, so they can be hidden one by one or all together.
 */
public class Crouton {

    private static final ArrayList<Crouton> shown = new ArrayList<>();

    private final Activity activity;
    private final CharSequence text;
    private final Style style;
    private Configuration configuration = Configuration.DEFAULT;
    private TextView view;

    private Crouton(Activity activity, CharSequence text, Style style) {
        this.activity = activity;
        this.text = text;
        this.style = style;
    }

    public static Crouton makeText(Activity activity, CharSequence text, Style style) {
        return new Crouton(activity, text, style);
    }

    public Crouton setConfiguration(Configuration configuration) {
        this.configuration = configuration;
        return this;
    }

    /**
     * Adds the banner to android.R.id.content. With a duration of 0 or more it removes itself
     * after that many milliseconds.
     */
    public void show() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // A crouton whose view still exists is already showing, so a second show does nothing;
        // once hidden, its view is null and it can be shown again.
        if (content == null || view != null) {
            return;
        }
        view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(style.backgroundColorValue);
        // 8 dp of padding, 16 px on a density-2 screen.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                activity.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        content.addView(view, params);
        shown.add(this);
        // DURATION_INFINITE (-1) skips the timer, so the banner stays until hide or
        // clearCroutonsForActivity removes it.
        if (configuration.durationInMilliseconds >= 0) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hide(Crouton.this);
                }
            }, configuration.durationInMilliseconds);
        }
    }

    public static void hide(Crouton crouton) {
        // If the timer fires after an earlier hide, removeView finds no view and the list has no
        // entry, so nothing more happens.
        crouton.removeView();
        shown.remove(crouton);
    }

    public static void clearCroutonsForActivity(Activity activity) {
        // The iterator's own remove keeps the loop valid while entries are dropped.
        Iterator<Crouton> iterator = shown.iterator();
        while (iterator.hasNext()) {
            Crouton crouton = iterator.next();
            if (crouton.activity == activity) {
                crouton.removeView();
                iterator.remove();
            }
        }
    }

    private void removeView() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Cleared even when the view had no parent, so show can run again.
        view = null;
    }
}
