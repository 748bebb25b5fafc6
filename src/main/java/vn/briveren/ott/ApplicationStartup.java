package vn.briveren.ott;

import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import com.facebook.stetho.Stetho;

import java.util.Locale;

import vn.briveren.ott.component.AppPrefManager;
import vn.briveren.ott.utils.Utils;

/**
 * Extends MultiDexApplication so the app can load classes from more than one dex file.
 */
public class ApplicationStartup extends MultiDexApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		//init stetho (debuggable builds only)
		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			Stetho.initializeWithDefaults(this);
		}
	}

	/**
	 * The app's screens are no longer shown: from now on a message that arrives is notified
	 * (ReceiveMessageOperation); the next screen created clears the flag (BaseActivity.onCreate).
	 */
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		if (level >= TRIM_MEMORY_UI_HIDDEN && AppPrefManager.getInstance() != null) {
			AppPrefManager.getInstance().setBoolean(AppPrefManager.APP_BACKGROUD, true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the saved language after a configuration change, so the user's choice is kept.
		setLanguage();
	}

	private void setLanguage() {
		// Any failure is only printed, and the current locale stays in place.
		try {
			//language
			if (AppPrefManager.getInstance().hasKey("language")) {
				String language = AppPrefManager.getInstance().getString("language", Locale.getDefault().getLanguage());
				AppLog.tagApp().e("CHANGE LANGUAGE: " + language);
				Utils.changeLocaleSetting(getBaseContext(), language);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
