/*
 * Shows a blocking loading spinner as a DialogFragment that can close itself after a timeout. init
 * stores the cancel flags in the arguments, and onCreateDialog and onCreateView read them back.
 * showTimeOut shows the fragment and posts a delayed runnable on a Handler. Whichever path closes
 * the dialog, dismiss removes the pending timer, clears the timeout listener and notifies the
 * cancel listener.
 */
package vn.briveren.ott.utils.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import vn.briveren.ott.R;

public class LoadingProgressDialog extends DialogFragment {
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * instantiates the fragment. Both the timeout runnable and dismissDialog() run on that thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Holds the last scheduled timeout runnable so dismiss can remove it; it stays null when no
     * timeout was set.
     */
    private Runnable mRunnable;
    private TimeOutListener timeOutListener = null;
    private DialogInterface.OnCancelListener cancelListener = null;

    /**
     * The flags go into the Bundle so they survive fragment recreation, while the cancel listener
     * is only a field. Example: init(false, false, l) gives a dialog that neither the back key nor
     * an outside tap can close.
     */
    public static LoadingProgressDialog init(boolean cancelable, boolean outsideDismiss, DialogInterface.OnCancelListener cancelListener) {
        LoadingProgressDialog confirmDialog = new LoadingProgressDialog();
        confirmDialog.setCancelListener(cancelListener);
        Bundle bundle = new Bundle();
        bundle.putBoolean("cancelable", cancelable);
        bundle.putBoolean("outsidedismiss", outsideDismiss);
        confirmDialog.setArguments(bundle);
        return confirmDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.loading_progress, null);
        Dialog dialog = new Dialog(getActivity(), R.style.AppLoadingDialog);
        dialog.setContentView(view);
        dialog.setCancelable(getArguments() != null ? getArguments().getBoolean("cancelable") : false);
        // The fragment's own flag has to match, because DialogFragment copies it onto its dialog
        // after creation and would otherwise override the dialog-level setting.
        setCancelable(getArguments() != null ? getArguments().getBoolean("cancelable") : false);
        dialog.setCanceledOnTouchOutside(getArguments() != null ? getArguments().getBoolean("outsidedismiss") : false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-applies both flags once the dialog exists; a missing Bundle defaults each flag to
        // false.
        getDialog().setCancelable(getArguments() != null ? getArguments().getBoolean("cancelable") : false);
        getDialog().setCanceledOnTouchOutside(getArguments() != null ? getArguments().getBoolean("outsidedismiss") : false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Hiển thị dialog quá trình xử lý
     *
     * @param timeoutMillis Thời gian quá hạn nhận kết quả
     */
    public void showTimeOut(FragmentManager manager, String tag, long timeoutMillis) {
        show(manager, tag);
        // A timeout of zero shows the dialog with no timer, so it stays until something dismisses
        // it.
        if (timeoutMillis != 0) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Passing false means no timeout callback is made. Exceptions thrown while
                        // dismissing, for example after the fragment is gone, are swallowed.
                        dismissDialog(false);
                    } catch (Exception e) {
                    }
                }
            };
            mHandler.postDelayed(mRunnable, timeoutMillis);
        }
    }

    /**
     * Hiển thị dialog quá trình xử lý
     *
     * @param timeoutMillis Thời gian quá hạn nhận kết quả
     */
    public void showTimeOut(FragmentManager manager, String tag, long timeoutMillis, TimeOutListener listener) {
        show(manager, tag);
        if (timeoutMillis != 0) {
            // The listener is kept only when a timer is scheduled. Example: a timeoutMillis of
            // 15000 calls listener.timeout() after 15 s and then dismisses.
            timeOutListener = listener;
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        dismissDialog(true);
                    } catch (Exception e) {
                    }
                }
            };
            mHandler.postDelayed(mRunnable, timeoutMillis);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null){
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void dismiss() {
        // Runs on every dismissal, including timeouts and dismissDialog(), so the cancel listener
        // hears about normal closes as well as cancels.
        if (cancelListener != null){
            cancelListener.onCancel(getDialog());
        }
        if (mRunnable != null && mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        timeOutListener = null;
        // dismissAllowingStateLoss avoids an exception when dismissal happens after the host has
        // saved its state.
        super.dismissAllowingStateLoss();
    }

    /**
     * Ẩn dialog quá trình xử lý
     */
    public void dismissDialog() {
        // Posting defers dismiss to the handler's thread, so other threads can request the
        // dismissal.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private void dismissDialog(boolean isTimeOut) {
        // The timeout listener must run before dismiss, because dismiss clears it.
        if (isTimeOut && timeOutListener != null) {
            timeOutListener.timeout();
        }
        dismiss();
    }

    public boolean isShowing() {
        // True from onCreateDialog until the fragment releases its dialog, not only while the
        // dialog is visible.
        return getDialog() != null;
    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Hết thời gian chờ kết quả xử lý
     */
    public interface TimeOutListener {
        void timeout();
    }
}
