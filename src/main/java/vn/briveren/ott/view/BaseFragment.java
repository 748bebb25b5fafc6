/*
 * Gives fragments shortcuts that forward progress-dialog, snackbar and toast requests to the
 * host's BaseActivity methods. Each forwarder checks that the host is a BaseActivity, so in any
 * other activity, or when getActivity() returns null while detached, the call does nothing.
 * Notification dialogs are the exception: they are built here and shown through this fragment's
 * own fragment manager.
 */
package vn.briveren.ott.view;

import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.Fragment;

import vn.briveren.ott.R;
import vn.briveren.ott.utils.dialog.NotificationDialog;
import vn.briveren.ott.utils.dialog.OnNotificationDialogAction;

/**
 * A base {@link Fragment} class for easy to create a initialized Fragment
 */
public class BaseFragment extends Fragment {

    public void showProgressDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgressDialog();
        }
    }

    public void showProgressDialog(DialogInterface.OnCancelListener listener) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgressDialog(listener);
        }
    }

    public void hideProgressDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideProgressDialog();
        }
    }

    public void showNotificationDialog(int messageResId, OnNotificationDialogAction action) {
        // Shown through getFragmentManager(), the manager that holds this fragment;
        // BaseActivity.handleNotificationDialogError uses this path when its content fragment is a
        // BaseFragment.
        NotificationDialog.init(getString(messageResId), action).show(getFragmentManager(), getString(R.string.notification));
    }

    public void showNotificationDialog(String message, OnNotificationDialogAction action) {
        NotificationDialog.init(message, action).show(getFragmentManager(), getString(R.string.notification));
    }

    /**
     * Shows a plain snackbar with the given duration and no action.
     */
    public void showSnackBar(String message, int duration) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showSnackBar(message, duration, null, null);
        }
    }

    public void showSnackBar(int messageResId) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showSnackBar(messageResId);
        }
    }

    public void showSnackBar(String message) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showSnackBar(message);
        }
    }

    protected void showSnackBar(String message, int duration, String actionTitle, View.OnClickListener listener) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showSnackBar(message, duration, actionTitle, listener);
        }
    }
    protected void dismissSnackBar() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissSnackBar();
        }
    }
    /**
     * Changes the activity's shared flag, so it affects snackbars from the activity and from all
     * its fragments.
     */
    protected void enableSnackbar() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).enableSnackbar();
        }
    }
    protected void disableSnackbar() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).disableSnackbar();
        }
    }

    public void showToast(int messageResId){
        // Ids equal to -7505 are skipped here as well as in handleShowToast.
        if (getActivity() instanceof BaseActivity && messageResId != -7505) {
            ((BaseActivity) getActivity()).handleShowToast(messageResId);
        }
    }
    public void showToast(String message){
        if (getActivity() instanceof BaseActivity){
            ((BaseActivity) getActivity()).handleShowToast(message);
        }
    }

}
