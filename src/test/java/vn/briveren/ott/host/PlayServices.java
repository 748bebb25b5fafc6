/*
 * Gives Robolectric the Google Play services behaviour the app relies on, through three shadows
 * and one client class. Availability reports the services as present. ClientBuilder records the
 * context and connection callbacks and builds a Client, which connects on the next turn of the
 * main looper and then calls those callbacks. FusedLocation forwards each location request to
 * every enabled LocationManager provider, and delivers the newest last known fix asynchronously on
 * the main looper. So a test drives locations through LocationManager, and anything posted here
 * only happens once the main looper runs.
 */
package vn.briveren.ott.host;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Google Play services as a phone has them (Robolectric's phone has none), for the library's
 * GoogleApiClient and FusedLocationApi that the app uses: services available, a client that
 * connects, and a fused location provider that, like the real one, takes its fixes from the
 * platform's LocationManager, where a test gives the phone's location
 * ({@code shadowOf(locationManager).simulateLocation(...)}). Turn on with
 * {@code @Config(shadows = {PlayServices.Availability.class, PlayServices.ClientBuilder.class,
 * PlayServices.FusedLocation.class})}.
 */
public final class PlayServices {

	private PlayServices() {
	}

	@Implements(GoogleApiAvailabilityLight.class)
	public static class Availability {
		@Implementation
		protected int isGooglePlayServicesAvailable(Context context, int minVersion) {
			return ConnectionResult.SUCCESS;
		}
	}

	@Implements(GoogleApiClient.Builder.class)
	public static class ClientBuilder {
		/**
		 * The builder being shadowed; returning it keeps the app's call chaining working.
		 */
		@RealObject
		private GoogleApiClient.Builder real;
		private Context context;
		private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();

		@Implementation
		protected void __constructor__(Context context) {
			this.context = context;
		}

		@Implementation
		protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks listener) {
			callbacks.add(listener);
			return real;
		}

		@Implementation
		protected GoogleApiClient.Builder addOnConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener listener) {
			return real;
		}

		@Implementation
		protected GoogleApiClient.Builder addApi(Api<?> api) {
			return real;
		}

		@Implementation
		protected GoogleApiClient build() {
			return new Client(context, callbacks);
		}
	}

	/** The fused provider: each request gets the last known fix, then the platform's new ones. */
	@Implements(className = "com.google.android.gms.internal.location.zzq")
	public static class FusedLocation {
		/**
		 * Maps each Play services listener to the platform listener that wraps it. The map is used
		 * for removal and to tell a live request from a replaced one.
		 */
		private final Map<LocationListener, android.location.LocationListener> requests = new HashMap<>();

		@Implementation
		protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
				final LocationListener listener) {
			LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
			// A method reference gives a new object on each request, so the identity check further
			// down can tell requests apart.
			android.location.LocationListener platform = listener::onLocationChanged;
			// Removing first means a repeated request for the same listener replaces the old one
			// instead of registering it twice.
			removeLocationUpdates(client, listener);
			requests.put(listener, platform);
			Location last = null;
			// Only enabled providers are used. Each is registered with the request's fastest
			// interval as its minimum time and a minimum distance of 0.
			for (String provider : manager.getProviders(true)) {
				manager.requestLocationUpdates(provider, request.getFastestInterval(), 0, platform, Looper.getMainLooper());
				Location known = manager.getLastKnownLocation(provider);
				// Keeps the newest fix: if gps last knew time 1000 and network time 2000, the
				// network fix is delivered.
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
			}
			if (last != null) {
				final Location fix = last;
				new Handler(Looper.getMainLooper()).post(() -> {
					// If the listener was removed or re-requested before this runs, the map holds
					// null or a newer wrapper, and the stale fix is dropped.
					if (requests.get(listener) == platform) {
						listener.onLocationChanged(fix);
					}
				});
			}
			return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
		}

		@Implementation
		protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
			android.location.LocationListener platform = requests.remove(listener);
			if (platform != null) {
				((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(platform);
			}
			return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
		}
	}

	/** A client that connects at once (on the main looper) and tells its callbacks. */
	static final class Client extends GoogleApiClient {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks;
		private boolean connected;
		private boolean connecting;

		Client(Context context, List<ConnectionCallbacks> callbacks) {
			this.context = context;
			// Copies the list, so callbacks added to the builder after build() do not reach this
			// client.
			this.callbacks = new ArrayList<>(callbacks);
		}

		@Override
		public void connect() {
			// Repeated calls while connecting or connected post no second connection.
			if (connected || connecting) {
				return;
			}
			connecting = true;
			new Handler(Looper.getMainLooper()).post(() -> {
				// A disconnect() before this task runs clears connecting, which cancels the
				// callbacks.
				if (connecting) {
					connecting = false;
					connected = true;
					// Iterates over a copy, so a callback may unregister itself without disturbing
					// the loop.
					for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
						c.onConnected(null);
					}
				}
			});
		}

		@Override
		public void disconnect() {
			connected = false;
			connecting = false;
		}

		@Override
		public void reconnect() {
			disconnect();
			connect();
		}

		@Override
		public boolean isConnected() {
			return connected;
		}

		@Override
		public boolean isConnecting() {
			return connecting;
		}

		@Override
		public Context getContext() {
			return context;
		}

		@Override
		public Looper getLooper() {
			return Looper.getMainLooper();
		}

		@Override
		public ConnectionResult blockingConnect() {
			// Does not wait: SUCCESS comes back at once, while isConnected() stays false until the
			// main looper runs the posted connection.
			connect();
			return new ConnectionResult(ConnectionResult.SUCCESS);
		}

		@Override
		public ConnectionResult blockingConnect(long time, TimeUnit unit) {
			return blockingConnect();
		}

		@Override
		public boolean hasConnectedApi(Api<?> api) {
			// True for any API once connected.
			return connected;
		}

		@Override
		public ConnectionResult getConnectionResult(Api<?> api) {
			return new ConnectionResult(connected ? ConnectionResult.SUCCESS : ConnectionResult.API_UNAVAILABLE);
		}

		@Override
		public PendingResult<Status> clearDefaultAccountAndReconnect() {
			reconnect();
			return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
		}

		@Override
		public void stopAutoManage(FragmentActivity activity) {
		}

		@Override
		public void registerConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
		}

		@Override
		public boolean isConnectionCallbacksRegistered(ConnectionCallbacks listener) {
			return callbacks.contains(listener);
		}

		@Override
		public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.remove(listener);
		}

		@Override
		public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
		}

		@Override
		public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
			// Failed-connection listeners are never stored, so none is ever registered.
			return false;
		}

		@Override
		public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
		}

		@Override
		public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
		}
	}
}
