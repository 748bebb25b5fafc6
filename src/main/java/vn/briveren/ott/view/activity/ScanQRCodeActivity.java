/*
 * Hosts a ZXing barcode scanner. A CaptureManager is built over the layout's DecoratedBarcodeView,
 * configured from the launching intent and the saved state, and told to start decoding. Each
 * lifecycle callback and state save is forwarded to it so that scanning follows the activity's
 * state.
 */
package vn.briveren.ott.view.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import vn.briveren.ott.R;
import vn.briveren.ott.view.BaseActivity;

public class ScanQRCodeActivity extends BaseActivity implements DecoratedBarcodeView.TorchListener {

	private CaptureManager capture;
	private DecoratedBarcodeView barcodeScannerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_qr_code);
		// Keeps the soft keyboard hidden while the scanner is on screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		getSupportActionBar().setTitle(getString(R.string.str_scan_qr_code_menu));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		barcodeScannerView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);

		capture = new CaptureManager(this, barcodeScannerView);
		capture.initializeFromIntent(getIntent(), savedInstanceState);
		capture.decode();

		// The activity is registered as the torch listener, but both callbacks do nothing.
		barcodeScannerView.setTorchListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		capture.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		capture.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		capture.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		capture.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The scanner view gets each key first; only keys it does not consume reach the default
		// handling.
		return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onTorchOn() {

	}

	@Override
	public void onTorchOff() {

	}

}
