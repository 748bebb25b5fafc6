/*
 * Inflates each layout XML that exists under src/main/res/layout into its own FrameLayout, inside
 * a FragmentActivity that has the app's theme, components and third-party libraries set up. Each
 * failure is reduced to its innermost cause and collected, so one run reports every broken layout
 * at once instead of stopping at the first.
 */
package vn.briveren.ott.view;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.briveren.ott.LoadLibraryThirdParty;
import vn.briveren.ott.R;
import vn.briveren.ott.component.RegistrationManager;

/** Every layout of the app (src/main/res/layout) inflates, with the app's theme, custom views included. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.setTheme(R.style.AppTheme);
		// Components and libraries are set up before any inflation, so custom views that use them
		// at construction time find them ready.
		RegistrationManager.registerComponents(activity); // as the app starts them
		LoadLibraryThirdParty.instance().load(activity);
		LayoutInflater inflater = LayoutInflater.from(activity);
		List<String> failed = new ArrayList<>();
		// R.layout also holds the ids of library layouts. The file check keeps only the app's own;
		// the path is relative to the working directory, so the files are found only when the test
		// runs from the module folder.
		for (Field layout : R.layout.class.getFields()) {
			if (!new File("src/main/res/layout/" + layout.getName() + ".xml").exists()) {
				continue; // a library's layout
			}
			try {
				// A fresh parent for each layout keeps one layout's views and ids out of the next
				// one's inflation.
				FrameLayout parent = new FrameLayout(activity);
				parent.setId(View.generateViewId()); // a <fragment> without an id takes its parent's
				// Attaching to the parent lets layouts with a <merge> root inflate and gives other
				// roots their layout params from a FrameLayout.
				inflater.inflate(layout.getInt(null), parent, true);
			} catch (RuntimeException e) {
				// Inflation wraps the real error, possibly several times; the innermost cause
				// (such as a missing class or attribute) is what gets reported.
				Throwable cause = e;
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				failed.add(layout.getName() + ": " + cause);
			}
		}
		// The message lists one failing layout per line, and the count must be zero.
		assertEquals(String.join("\n", failed), 0, failed.size());
	}
}
