/*
 * Base activity that sets up the window and action bar in onCreate, then ties UI feedback to
 * application events. Between onStart and onStop it registers subscribers on AppBusManager that
 * turn progress, dialog, snackbar, toast and connection-state events into calls on its own handler
 * methods, which subclasses may override. On each resume it registers components, shows or hides a
 * no-internet crouton banner, and queues a reconnect check for the TCP connection. The progress
 * dialog, last snackbar and banner are held in fields so later calls can reuse or hide them.
 */
package vn.briveren.ott.view;

import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.LoadLibraryThirdParty;
import vn.briveren.ott.R;
import vn.briveren.ott.component.AppPrefManager;
import vn.briveren.ott.component.RegistrationManager;
import vn.briveren.ott.component.SessionManager;
import vn.briveren.ott.pubsub.subscriber.InternetConnectionStateSubscriber;
import vn.briveren.ott.utils.dialog.LoadingProgressDialog;
import vn.briveren.ott.utils.dialog.NotificationDialog;
import vn.briveren.ott.utils.dialog.OnNotificationDialogAction;
import vn.briveren.ott.utils.widget.crouton.Configuration;
import vn.briveren.ott.utils.widget.crouton.Crouton;
import vn.briveren.ott.utils.widget.crouton.Style;
import vn.jalvaro.core.move.component.AppBusManager;
import vn.jalvaro.core.move.component.connection.InternetConnectionManager;
import vn.jalvaro.core.move.component.connection.TcpConnectionManager;
import vn.jalvaro.core.move.component.pubsub.event.InternetConnectionStateEvent;
import vn.jalvaro.core.move.model.event.DialogEvent;
import vn.jalvaro.core.move.model.event.HideProgressEvent;
import vn.jalvaro.core.move.model.event.NotificationDialogErrorEvent;
import vn.jalvaro.core.move.model.event.SnackBarEvent;
import vn.jalvaro.core.move.model.event.TestEvent;
import vn.jalvaro.core.move.model.event.ToastEvent;
import vn.jalvaro.core.move.model.subscriber.HideProgressSubscriber;
import vn.jalvaro.core.move.model.subscriber.NotificationDialogErrorSubscriber;
import vn.jalvaro.core.move.model.subscriber.ShowDialogSubscriber;
import vn.jalvaro.core.move.model.subscriber.ShowSnackBarSubscriber;
import vn.jalvaro.core.move.model.subscriber.ShowToastSubscriber;
import vn.jalvaro.core.move.model.subscriber.TestSubscriber;
import vn.jalvaro.core.move.utilities.ToastUtils;

/**
 * A base {@link AppCompatActivity} class for easy to create a initialized Activity
 *
 */
public abstract class BaseActivity extends AppCompatActivity {
	/**
	 * Style and configuration used for every banner that showCrouton displays.
	 */
	private static final Style INFINITE = new Style.Builder().setBackgroundColorValue(0xFFFF4444).build();
	private static final Configuration CONFIGURATION_INFINITE = new Configuration.Builder().setDuration(-1).build();

	/**
	 * Created lazily by showProgressDialog and reset to null by hideProgressDialog, so one dialog
	 * instance is reused while it is showing.
	 */
	private LoadingProgressDialog progressDialog = null;

	private Snackbar snackbar;
	/**
	 * When false, showSnackBar(String, int, String, OnClickListener) shows nothing, and every
	 * snackbar method in this class ends in that method.
	 */
	private boolean enableSnackbar = true;

	/**
	 * Last banner created by showCrouton, kept so hideCrouton can hide it.
	 */
	private Crouton infiniteCrouton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A NullPointerException anywhere in this block, for example when getSupportActionBar()
		// returns null because no toolbar was set up, is logged instead of crashing; the steps
		// after it are then skipped.
		try
		{
			if(AppPrefManager.getInstance() != null){
				AppPrefManager.getInstance().setBoolean("app_backgroud",false);
			}

			LoadLibraryThirdParty.instance().load(getBaseContext());

			// Subclasses opt out by overriding enableChangeStatusBarColor; the color is set only
			// on Lollipop and above, where setStatusBarColor exists.
			if (enableChangeStatusBarColor() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				getWindow().setStatusBarColor(getResources().getColor(R.color.status_color));
			}

			// The hook runs before the action bar calls so a subclass can install its toolbar
			// first; the up arrow shown here is handled in onOptionsItemSelected.
			setupToolbarIfNeeded();
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
		} catch (NullPointerException e){
			AppLog.tagApp().detailError(e.toString());
		}

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up button closes this activity instead of navigating to a parent.
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Subscribers receive events only between onStart and onStop; onStop unregisters the same
		// seven objects.
		AppBusManager.instance().register(hideProgressSubscriber);
		AppBusManager.instance().register(notificationDialogSubscriber);
		AppBusManager.instance().register(showSnackBarSubscriber);
		AppBusManager.instance().register(showDialogSubscriber);
		AppBusManager.instance().register(testSubscriber);
		AppBusManager.instance().register(showToastSubscriber);
		AppBusManager.instance().register(networkStateSubscriber);
	}

	@Override
	protected void onResume() {
		super.onResume();


		AppLog.tagApp().e("ONRESUME BaseActivity");

		// These run on every resume, not only on first creation.
		RegistrationManager.registerComponents(getApplicationContext());

		LoadLibraryThirdParty.instance().load(getApplicationContext());
		// Banner state is resynced here because connection events are not received while the
		// activity is stopped.
		if (InternetConnectionManager.getInstance().isInternetError()) {
			showCrouton();
		} else {
			hideCrouton();
		}
		reconnect();

	}


	private void reconnect() {
		// Runs wherever InternetConnectionManager.exec runs it, and only acts when the session is
		// connected and the device has a connected active network.
		Runnable networkChangeReconnectTask = new Runnable() {
			@Override
			public void run() {
				AppLog.tagApp().e("ONRESUME BaseActivity reconnect");
				TcpConnectionManager tcpConnectionManager = TcpConnectionManager.getInstance();
				ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

				boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
				if (activeNetwork != null) {
					AppLog.tagConnection().i("Connectivity change [type=" + activeNetwork.getTypeName() + " ,subtype=" + activeNetwork.getSubtypeName() + " ,state=" + tcpConnectionManager.getState() + "]");
				}

				if (SessionManager.getInstance().isStateConnected() && isConnected) {
					// A connection left in NO_INTERNET is moved to CLOSE_WAIT now that a network
					// is back.
					if (tcpConnectionManager.getState() == TcpConnectionManager.TcpConnectionState.NO_INTERNET) {
						tcpConnectionManager.setState(TcpConnectionManager.TcpConnectionState.CLOSE_WAIT);
					}

					// activeNetwork is non-null here because isConnected is true only when it is.
					// A type name equal to mobile in any letter case sets the endpoint reset flag;
					// any other type, such as WIFI, clears it.
					if (activeNetwork.getTypeName().toLowerCase(Locale.US).equals("mobile")) {
						tcpConnectionManager.setResetEndpnt(true);
					} else {
						tcpConnectionManager.setResetEndpnt(false);
					}

					tcpConnectionManager.wakelock(1500L);

				}
			}
		};
		if (InternetConnectionManager.getInstance() != null) {
			InternetConnectionManager.getInstance().exec(networkChangeReconnectTask);
		} else {
			AppLog.tagApp().detailError("Error connection");

		}
	}

	@Override
	protected void onPause() {
		// Croutons are tied to this activity, so shown and pending banners are removed before it
		// leaves the foreground; onResume shows the banner again if still offline.
		Crouton.clearCroutonsForActivity(this);
		super.onPause();
	}

	@Override
	public void onStop() {
		AppBusManager.instance().unregister(hideProgressSubscriber);
		AppBusManager.instance().unregister(notificationDialogSubscriber);
		AppBusManager.instance().unregister(showSnackBarSubscriber);
		AppBusManager.instance().unregister(showDialogSubscriber);
		AppBusManager.instance().unregister(testSubscriber);
		AppBusManager.instance().unregister(showToastSubscriber);
		AppBusManager.instance().unregister(networkStateSubscriber);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Dismisses the loading dialog and clears its field whenever state is saved, so a later
		// showProgressDialog builds a new one.
		hideProgressDialog();
	}

	/**
	 * Subscribe to event test.
	 */
	private final TestSubscriber testSubscriber = new TestSubscriber() {

		@Override
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onTest(TestEvent testEvent) {

		}
	};

	/**
	 * Subscribe to event show dialog
	 */
	private final ShowDialogSubscriber showDialogSubscriber = new ShowDialogSubscriber() {
		@Override
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onDialogEvent(DialogEvent event) {
			handleShowDialog(event);
		}
	};



	/**
	 * Subscribe to event load SnackBar.
	 */
	private final ShowSnackBarSubscriber showSnackBarSubscriber = new ShowSnackBarSubscriber() {
		@Override
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onShowSnackBar(SnackBarEvent event) {
			handleShowSnackBar(event);
		}

	};

	/**
	 * Subscribe to event error.
	 */
	private final NotificationDialogErrorSubscriber notificationDialogSubscriber = new NotificationDialogErrorSubscriber() {
		// Declared without a thread mode, so EventBus delivers it on the posting thread, not the
		// main thread like the other subscribers here.
		@Override
		@Subscribe
		public void onNotificationDialogError(NotificationDialogErrorEvent event) {
			handleNotificationDialogError(event.getMessageResId());
		}

	};

	/**
	 * Subscribe to event hide progress.
	 */
	private final HideProgressSubscriber hideProgressSubscriber = new HideProgressSubscriber() {
		@Override
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onHideProgress(HideProgressEvent event) {
			handleHideProgress(event);
		}
	};

	/**
	 * Subscribe to event show Toast.
	 */
	private final ShowToastSubscriber showToastSubscriber = new ShowToastSubscriber() {
		@Override
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onShowToast(ToastEvent event) {
			// TextUtils.isEmpty covers both null and empty extra info, which shows the plain
			// resource string; otherwise the extra info fills the first format argument, e.g. a
			// resource "%1$s items" with info "3" gives "3 items".
			if(TextUtils.isEmpty(event.getFirstMoreInfo()) || event.getFirstMoreInfo().equals("")) {
				handleShowToast(event.getMessageResId());
			}else {
				String messageInfo = getResources().getString(event.getMessageResId(), event.getFirstMoreInfo());
				handleShowToast(messageInfo);
			}
		}
	};

	private final InternetConnectionStateSubscriber networkStateSubscriber = new InternetConnectionStateSubscriber() {
		@Override
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onInternetConnectionState(InternetConnectionStateEvent event) {
			// NO_INTERNET shows the banner 5000 ms later through a Handler on the main thread; any
			// other state hides it at once.
			if (event.state == InternetConnectionStateEvent.NO_INTERNET) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showCrouton();
					}
				}, 5000);
			} else {
				hideCrouton();
			}
		}
	};

	/*
	method event handler
	* */


	/**
	 * Handle event show snack bar
	 *
	 * @param event  	the show snack bar event
	 */
	protected void handleShowSnackBar(SnackBarEvent event) {
		showSnackBar(event.getMessageResId());
	}


	/**
	 * Handle event show dialog
	 *
	 * @param event 	the show dialog event
	 */
	protected void handleShowDialog(DialogEvent event) {
		NotificationDialog.init(getString(event.getMessageResId()), null).show(getSupportFragmentManager(), getResources().getString(R.string.notification));
	}



	/**
	 * Handle even event notification dialog
	 *
	 * Check error code and handle managing login.
	 *
	 * @param messageResId   - message want to display
	 */
	protected void handleNotificationDialogError(int messageResId) {
		// A resource id of -7505 is skipped and nothing is shown; the same check appears in the
		// int snackbar and toast methods.
		if (messageResId != -7505) {
			handleNotificationDialogError(getResources().getString(messageResId));
		}
	}

	/**
	 * Handle even event notification dialog
	 * use for some common message
	 *
	 * @param message message notification
	 */
	protected void handleNotificationDialogError(String message) {


		// The fragment in the content container decides the dialog's fragment manager: a
		// BaseFragment shows it through its own, anything else through the activity's.
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
		OnNotificationDialogAction onNotificationDialogAction = new OnNotificationDialogAction() {
			@Override
			public void onAccept() {
				// Accepting the dialog marks the session as Expired.
				SessionManager.getInstance().setState(SessionManager.State.Expired);
			}
		};
		if (currentFragment instanceof BaseFragment) {
			((BaseFragment) currentFragment).showNotificationDialog(message, onNotificationDialogAction);
		} else {
			NotificationDialog.init(message, onNotificationDialogAction).show(getSupportFragmentManager(), getResources().getString(R.string.notification));
		}
	}

	/**
	 * Handles event hide progress
	 *
	 * @param event event
	 */
	private void handleHideProgress(HideProgressEvent event) {
		hideProgressDialog();
	}

	/*
	method Progress
	* */

	public void showProgressDialog() {
		showProgressDialog(null);
	}
	public void showProgressDialog(DialogInterface.OnCancelListener listener) {
		// The listener is used only when the dialog is created: showProgressDialog(a) then
		// showProgressDialog(b) keeps listener a until hideProgressDialog clears the field.
		if (progressDialog == null) {
			progressDialog = LoadingProgressDialog.init(true, false, listener);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show(getSupportFragmentManager(), "loading-progress");
		}
	}
	public void hideProgressDialog() {
		// The field is cleared only when the dialog was showing; a dialog created but not showing
		// is kept and reused.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/*
	method snackbar
	* */

	public void showSnackBar(String message) {
		showSnackBar(message, Snackbar.LENGTH_SHORT, null, null);
	}

	public void showSnackBar(int messageResId) {
		if (messageResId != -7505) {
			showSnackBar(getString(messageResId), Snackbar.LENGTH_SHORT, null, null);
		}
	}

	public void showSnackBarUndo(int messageResId, View.OnClickListener listener) {
		if (messageResId != -7505) {
			showSnackBar(getString(messageResId), Snackbar.LENGTH_LONG, getString(R.string.undo), listener);
		}
	}

	public void showSnackBarUndo(String message, View.OnClickListener listener) {
		showSnackBar(message, Snackbar.LENGTH_LONG, getString(R.string.undo), listener);
	}

	public void showSnackBarRetry(int messageResId, View.OnClickListener listener) {
		if (messageResId != -7505) {
			showSnackBar(getString(messageResId), Snackbar.LENGTH_LONG, getString(R.string.retry), listener);
		}
	}

	public void showSnackBarRetry(String message, View.OnClickListener listener) {
		showSnackBar(message, Snackbar.LENGTH_LONG, getString(R.string.retry), listener);
	}

	protected void showSnackBar(String message, int duration, String actionTitle, View.OnClickListener listener) {
		if (enableSnackbar) {
			// Anchored to the content view; the new snackbar replaces the stored one, so
			// dismissSnackBar only affects the most recent.
			snackbar = Snackbar.make(findViewById(android.R.id.content), message, duration);
			// An action is added only with a listener, and then actionTitle must be non-null
			// because equals is called on it.
			if (listener != null) {

				snackbar.setAction(actionTitle, listener);
				snackbar.setActionTextColor(Color.RED);
				// With the retry title the message text turns yellow, in addition to the red
				// action text.
				if (actionTitle.equals(getString(R.string.retry))) {
					//change set text color retry
					View view = snackbar.getView();
					TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
					textView.setTextColor(Color.YELLOW);
				}

			}
			snackbar.show();
		}
	}
	protected void dismissSnackBar() {
		if (snackbar != null) {
			snackbar.dismiss();
		}
	}
	protected void enableSnackbar() {
		enableSnackbar = true;
	}

	protected void disableSnackbar() {
		enableSnackbar = false;
	}

	//method toast
	protected void handleShowToast(int messageResId) {
		if (messageResId != -7505) {
			handleShowToast(getResources().getString(messageResId));
		}
	}
	protected void handleShowToast(String message) {
		// Uses the base context and a short duration for every toast.
		ToastUtils.showShortToast(getBaseContext(), message);
	}


	//method alert,crouton

	protected void showCrouton() {
		showCrouton(getString(R.string.notifi_no_internet), INFINITE, Configuration.DEFAULT);
	}

	private void showCrouton(String message, Style style, Configuration configuration) {
		// Stores the new banner in infiniteCrouton so hideCrouton can hide it, then shows it with
		// CONFIGURATION_INFINITE.
		infiniteCrouton = Crouton.makeText(BaseActivity.this, message, style);
		infiniteCrouton.setConfiguration(CONFIGURATION_INFINITE).show();
	}

	protected void hideCrouton() {
		if (infiniteCrouton != null) {
			Crouton.hide(infiniteCrouton);
		}
		// Also clears any other croutons queued for this activity, including ones without a stored
		// reference.
		Crouton.clearCroutonsForActivity(this);
	}

	/**
	 * Override to return false to keep the theme's status bar color.
	 */
	protected boolean enableChangeStatusBarColor() {
		return true;
	}

	/**
	 * Empty by default; onCreate calls it before configuring the action bar.
	 */
	protected void setupToolbarIfNeeded() {
	}
}
