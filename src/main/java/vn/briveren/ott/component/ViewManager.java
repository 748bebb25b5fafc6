/*
 * Starts app screens from a stored Context: each public entry builds an explicit Intent for a
 * BaseActivity subclass, attaches extras under fixed keys such as "id", "name" or "file_name", and
 * launches it. Most showPage overloads funnel into two private builders that add CLEAR_TOP and
 * NEW_TASK, plus CLEAR_TASK when a screen must become the only one in its task, as for the home
 * and check-account screens. The two static helpers instead launch from a caller Activity with
 * startActivityForResult so a result can return to it.
 */
package vn.briveren.ott.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import vn.briveren.ott.view.BaseActivity;
import vn.briveren.ott.view.activity.CheckAccountActivity;
import vn.briveren.ott.view.activity.HomeActivity;
import vn.jalvaro.core.move.Component;

public class ViewManager extends Component {

	/**
	 * Context used to build and start every non-static Intent here; set only by the constructor.
	 */
	private Context context;

	public static ViewManager getInstance() {
		return getInstance(ViewManager.class);
	}

	@Override
	protected void initialize() {

	}

	@Override
	protected void start() {

	}

	@Override
	protected void stop() {

	}

	public ViewManager(Context context) {
		this.context = context;
	}

	/**
	 * Starts the screen as the root of a fresh task; used for the home and check-account screens.
	 */
	private <T extends BaseActivity> void showPageToRoot(Class<T> activityClass) {
		showPage(activityClass, true, null);
	}

	public <T extends BaseActivity> void showPage(Class<T> activityClass) {
		showPage(activityClass, false, null);
	}

	public <T extends BaseActivity> void showPage(Class<T> activityClass,
			String param) {
		showPage(activityClass, false, param);
	}

    public <T extends BaseActivity> void showPage(Class<T> activityClass,
                                                  String param, String param_2) {

        showPage(activityClass, false, param, param_2);
    }

	public void showHomeView() {
		showPageToRoot(HomeActivity.class);
	}

	public void showCheckAccountView() {
		showPageToRoot(CheckAccountActivity.class);
	}

    /**
     * Always returns -1; no page tracking is kept in this class.
     */
    public int getCurrentPage() {
        return -1;
    }

	private <T extends BaseActivity> void showPage(Class<T> activityClass,
			boolean fromRoot, String param) {
		Intent intent = new Intent(context, activityClass);
		// CLEAR_TASK works together with the NEW_TASK flag added below and empties the existing
		// task before the activity starts.
		if (fromRoot) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Android requires NEW_TASK when startActivity is called from a Context that is not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Only a non-empty param is sent, under "id"; for null or "" the target starts without
		// that extra.
		if (param != null && !TextUtils.isEmpty(param) && param.length() > 0) {
			intent.putExtra("id", param);
		}

		context.startActivity(intent);
	}

    private <T extends BaseActivity> void showPage(Class<T> activityClass,
                                                  boolean fromRoot, String param, String param_2) {
        Intent intent = new Intent(context, activityClass);
        if (fromRoot) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Both extras are sent only when both values are non-empty: for param "42" and param_2 ""
        // neither "id" nor "name" is added.
        if (param != null && !TextUtils.isEmpty(param) && param.length() > 0 && param_2 != null && !TextUtils.isEmpty(param_2) && param_2.length() > 0) {
            intent.putExtra("id", param);
            intent.putExtra("name", param_2);
        }

        context.startActivity(intent);
    }

	public Context getContext() {
		return context;
	}

	/**
	 * Starts from the given Activity rather than the stored Context, so the result reaches that
	 * Activity's onActivityResult with requestCode; no flags are added.
	 */
	public static <T extends BaseActivity> void showPageForResult(Activity from,
			Class<T> to, int requestCode) {
		from.startActivityForResult(new Intent(from, to), requestCode);
	}
	
	public static <T extends BaseActivity> void showPageWithCropImage(Activity from,
			Class<T> to, int requestCode, String imagePath, int aspectRatioX, int aspectRatioY) {
		// fix_bound is always true here, and the two aspect ratio values, for example 1 and 1 for
		// a square, go to the target under separate keys.
		Intent intent = new Intent(from, to);
		intent.putExtra("image_path", imagePath);
		intent.putExtra("fix_bound", true);
		intent.putExtra("aspect_ratio_x", aspectRatioX);
		intent.putExtra("aspect_ratio_y", aspectRatioY);
		from.startActivityForResult(intent, requestCode);
	}

    /**
     * Forwards a file's name (param), size k, type code and temporary message id to the target
     * screen.
     */
    public <T extends BaseActivity> void showPageForwardFile(Class<T> activityClass, String param, long k, int fileType, String temp_id) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("file_name", param);
        intent.putExtra("file_size", k);
        intent.putExtra("file_type", fileType);
        intent.putExtra("msg_id", temp_id);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

	/**
	 * Passes non_password as a boolean extra; unlike the other showPage overloads no "id" is sent
	 * and CLEAR_TASK is never added.
	 */
	public <T extends BaseActivity> void showPage(Class<T> activityClass, boolean non_password) {
		Intent intent = new Intent(context, activityClass);
        intent.putExtra("non_password", non_password);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);
	}

	public <T extends BaseActivity> void showTransferPage(Class<T> activityClass, String url) {
		Intent intent = new Intent(context, activityClass);
		intent.putExtra("transfer_url", url);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);
	}

	public <T extends BaseActivity> void showSubscriptionListPage(Class<T> activityClass,
																  String code, String name, boolean canRegister) {
		Intent intent = new Intent(context, activityClass);
		// Reuses the "id" and "name" keys of the two-string showPage, plus can_register.
		intent.putExtra("id", code);
		intent.putExtra("name", name);
		intent.putExtra("can_register", canRegister);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);
	}

	public <T extends BaseActivity> void showWorkspacePage(Class<T> activityClass,
														   String code, String name, String info) {
		Intent intent = new Intent(context, activityClass);
		intent.putExtra("code", code);
		intent.putExtra("name", name);
		intent.putExtra("info", info);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		context.startActivity(intent);
	}
}
