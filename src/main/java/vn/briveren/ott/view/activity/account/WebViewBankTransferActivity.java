/*
 * Shows a bank transfer page in a WebView, loading the URL passed in the launching Intent's
 * "transfer_url" extra. A WebViewClient forwards page start and finish to this activity's listener
 * methods, which show and hide the progress bar. The same client answers SSL certificate errors
 * with a notice dialog. While the activity is started, a ConfirmVnptPaySubscriber is registered on
 * the app bus and handles ConfirmVnptPayEvent on the main thread through its base class.
 */
package vn.briveren.ott.view.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import im.delight.android.webview.AdvancedWebView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.briveren.ott.AppLog;
import vn.briveren.ott.R;
import vn.briveren.ott.pubsub.event.ConfirmVnptPayEvent;
import vn.briveren.ott.pubsub.subscriber.ConfirmVnptPaySubscriber;
import vn.briveren.ott.view.BaseActivity;
import vn.jalvaro.core.move.component.AppBusManager;

public class WebViewBankTransferActivity extends BaseActivity implements AdvancedWebView.Listener {
    /**
     * Holds the view from wv_bank_transfer. It is typed as a plain WebView, so the
     * AdvancedWebView.Listener methods here are called only by the client set below.
     */
    WebView advancedWebView;
    ProgressBar pb;

    ConfirmVnptPaySubscriber confirmVnptPaySubscriber = new ConfirmVnptPaySubscriber() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onHandlerConfirmVnptPay(ConfirmVnptPayEvent event) {
            super.onHandlerConfirmVnptPay(event);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_bank_transfer);
        setTitle(R.string.recharge_from_banking);

        Intent intent = getIntent();
        String transfer_url = intent.getStringExtra("transfer_url");
        AppLog.e("URLTRANS: "+transfer_url);
        advancedWebView = (WebView) findViewById(R.id.wv_bank_transfer);
        pb = (ProgressBar) findViewById(R.id.pb);

        advancedWebView.setWebViewClient(new android.webkit.WebViewClient());
        advancedWebView.getSettings().setLoadsImagesAutomatically(true);
        advancedWebView.getSettings().setJavaScriptEnabled(true);
        advancedWebView.getSettings().setDomStorageEnabled(true);
        advancedWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        advancedWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Forwards to the outer class's listener method, which shows the progress bar. The
                // qualified this is needed because the anonymous client declares a method of the
                // same name, which would hide the outer one.
                WebViewBankTransferActivity.this.onPageStarted(url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WebViewBankTransferActivity.this.onPageFinished(url);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The base WebViewClient implementation cancels the load, so the page with the bad
                // certificate is not shown. The dialog only tells the user why, and its single
                // button just dismisses it.
                super.onReceivedSslError(view, handler, error);
                AlertDialog.Builder builder = new AlertDialog.Builder(WebViewBankTransferActivity.this);
                builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                builder.setNegativeButton(R.string.cancel, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // The URL is loaded only after the client is set, so the first page's start and finish
        // already drive the progress bar.
        advancedWebView.loadUrl(transfer_url);
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        pb.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(String url) {
        pb.setVisibility(View.GONE);
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        pb.setVisibility(View.GONE);
    }


    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so payment confirmations are handled only
        // while the activity is started; the two calls must stay paired across these callbacks.
        AppBusManager.getInstance().register(confirmVnptPaySubscriber);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
        AppBusManager.getInstance().unregister(confirmVnptPaySubscriber);
    }

}
