/*
 * Initializes the app's third-party libraries through a single shared instance: the Stetho
 * inspector on debuggable builds only, Fresco image loading over a configured OkHttp client,
 * Crashlytics through Fabric, a Crashlytics-backed Timber tree and the toast helper. Callers get
 * the instance from instance() and then call load(context).
 */
package vn.briveren.ott;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.stetho.Stetho;
import com.facebook.stetho.okhttp3.StethoInterceptor;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import vn.briveren.ott.component.Lib3rdManager;
import vn.jalvaro.core.move.utilities.ToastUtils;

public class LoadLibraryThirdParty {

	private static LoadLibraryThirdParty self;
	private boolean isLoad = false;

	public static LoadLibraryThirdParty instance() {
		synchronized (LoadLibraryThirdParty.class) {
			synchronized (LoadLibraryThirdParty.class) {
				if (self == null)
					self = new LoadLibraryThirdParty();
				return self;
			}
		}
	}

	private LoadLibraryThirdParty() {
	}

	public void load(Context context) {
		if (!isLoad) {
			//init stetho (debuggable builds only)
			if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				Stetho.initializeWithDefaults(context);
			}
			// Connect, write and read timeouts are 65, 55 and 45 seconds, and the Stetho network
			// interceptor exposes Fresco's image requests to the debug inspector.
			OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(65, TimeUnit.SECONDS).writeTimeout(55, TimeUnit.SECONDS).readTimeout(45, TimeUnit.SECONDS).addNetworkInterceptor(new StethoInterceptor()).build();
			ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(context, okHttpClient).build();
			Fresco.initialize(context, config);
			Fabric.with(new Fabric.Builder(context).kits(new Crashlytics()).debuggable(false).build());
			//init timber
			AppLog.plant(new Lib3rdManager.CrashlyticsTree());
			//init toast
			ToastUtils.getInstance().init(context);
		}
		// The flag is set only after every step above returns, so an exception during
		// initialization leaves it false and a later call tries again.
		isLoad = true;
	}
}
