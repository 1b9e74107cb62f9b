/*
 * Hosts a camera QR scanner whose decoded text, or a cancel code, goes to the listener held by the
 * shared IGGQRCodeScannerController. The serializable config extra can change the view's border
 * and swap in a custom button panel. Scanning starts in onStart once PermissionHelper confirms
 * camera and storage access, or later through onAllGrand, and onStop undoes it. Three inputs drive
 * the scanner: the buttons, the ACTION_* broadcasts received while scanning, and a photo picked in
 * PhotoSelectorActivity whose first image is decoded.
 */
package com.syvitia.sdk.qrcode;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.syvitia.sdk.R;
import com.syvitia.util.LogUtils;
import com.syvitia.util.PermissionHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * 带扫码界面的扫码入口
 */
public class IGGQRCodeScannerActivity extends Activity implements ZXingScannerView.ResultHandler, View.OnClickListener,
        PermissionHelper.OnCallback {

    /**
     * Intent extra key whose value must be a serializable IGGQRCodeScannerConfig; when the extra
     * is absent the config is null and the defaults are kept.
     */
    public static final String SCANNER_CONFIG_PARAM = "scanner_config";

    private static final String TAG = "QRCodeScannerActivity";
	private ZXingScannerView scannerView;
	private RelativeLayout operationPanel;
	private OperationMessageReceiver operationMessageReceiver;
	/**
	 * These action strings are the filter of registerOperationMessageReceiver; close and
	 * toggleflash act like the tv_close and tv_toggle_flash buttons.
	 */
	public static final String ACTION_CLOSE = "close";
	public static final String ACTION_TOGGLEFLASH = "toggleflash";
	public static final String ACTION_DECODEBITMAP = "decodebitmap";
	private TextView close;
	private TextView openPhotoPicker;
	private TextView toggleFlash;
	private IGGQRCodeScannerConfig configure;

	private PermissionHelper permissionHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qrcode_scanner);
		Intent intent = getIntent();
		// Every later use of configure is null-checked, so a launch without the extra keeps the
		// default border and the panel from the layout file.
		configure = (IGGQRCodeScannerConfig) intent.getSerializableExtra(SCANNER_CONFIG_PARAM);
		
		ViewGroup contentFrame = findViewById(R.id.content_frame);
		
		scannerView = new ZXingScannerView(this);
		
		if (configure != null) {
			scannerView.init(configure.borderMargin, configure.borderColor);
		}
		contentFrame.addView(scannerView);
		
		operationPanel = findViewById(R.id.rl_operation_panel);
		
		// A layoutId of 0 keeps the panel from the layout file; any other id replaces all its
		// children with the inflated layout.
		if (configure != null && configure.layoutId != 0) {
			operationPanel.removeAllViews();
			View customOperationPanel = LayoutInflater.from(this).inflate(configure.layoutId, null);
			operationPanel.addView(customOperationPanel);
		}
		
		// These ids are looked up on the whole activity and used without a null check, so a custom
		// panel layout must also contain tv_close, tv_open_photo_picker and tv_toggle_flash.
		close = findViewById(R.id.tv_close);
		openPhotoPicker = findViewById(R.id.tv_open_photo_picker);
		toggleFlash = findViewById(R.id.tv_toggle_flash);
		
		close.setOnClickListener(this);
		openPhotoPicker.setOnClickListener(this);
		toggleFlash.setOnClickListener(this);
		
		

		PermissionHelper.DialogConfig config = new PermissionHelper.DialogConfig();
	    config.setRequestDialogTitle(getString(R.string.Common_Prompt_Title));
	    config.setRequestDialogPositiveBtnText(getString(R.string.IGGSDK_request_permissions_grant));
	    config.setRequestDialogNegativeBtnText(getString(R.string.Common_Prompt_Action_Cancel));
	    config.setRequestDialogMessage(getString(R.string.IGGSDK_qrcode_request_stroage_camera_message));
	    config.setSettingDialogTitle(getString(R.string.Common_Prompt_Title));
	    config.setSettingDialogMessage(getString(R.string.IGGSDK_request_stroage_camera_permissions_message));
	    config.setSettingPositiveBtnText(getString(R.string.IGGSDK_request_permissions_know));
		        
		 // One helper covers the camera and both storage permissions, so scanning and the photo
		 // picker each wait until all three are granted; this activity gets its callbacks.
		 permissionHelper = new PermissionHelper(this, new String[]{
		    android.Manifest.permission.CAMERA,
		    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
		    android.Manifest.permission.READ_EXTERNAL_STORAGE
		 }, this, config);
		 LogUtils.i(TAG, "onCreate");
	}

	@Override
	public void onAndroidSDKUnderM() {}

	/**
	 * Reached after a permission request in which everything was granted, whichever of onStart or
	 * the picker button asked; it starts the scanner in both cases.
	 */
	@Override
	public void onAllGrand() {
		startScanner();
	}

	@Override
	public void onDeny(List<String> permissions) {}

	@Override
	public void onPermissionsSettingsTipDialog(List<String> permissions) {}
	
    @Override
    public void onStart() {
        super.onStart();

        // Runs on every onStart, so scanning restarts each time the activity comes back to the
        // foreground; onStop stops the camera and unregisters the receiver.
        if(!permissionHelper.lacksPermissions()){
        	startScanner();
        } else {
        	permissionHelper.requestPermissions();
        }
        LogUtils.i(TAG, "onStart");
    }
	
	@Override
	public void onResume() {
		super.onResume();
        LogUtils.i(TAG, "onResume");
	}
	
	private void startScanner() {
		// The receiver is registered and the result handler set before the camera starts, so a
		// running preview can already be controlled and its first decode reaches handleResult.
		registerOperationMessageReceiver();
		scannerView.setResultHandler(this);
		scannerView.startCamera();	
		initImageLoader();
	}
	
	@Override
	public void onPause() {
		super.onPause();
        LogUtils.i(TAG, "onPause");

	}
	
    @Override
    public void onStop() {
        super.onStop();
        scannerView.stopCamera();
        if(operationMessageReceiver != null){
        	unregisterReceiver(operationMessageReceiver);
        }
        LogUtils.i(TAG, "onStop");
    }
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back reports cancel code 1, the same as the close button; a close broadcast reports 2.
		IGGQRCodeScannerController.QRCodeResultListener listener = IGGQRCodeScannerController.sharedInstance().getQrCodeResultListener();
		if (listener != null) {
			listener.onCancel(1);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);	
	}


	@Override
	public void handleResult(Result result) {
		// The listener gets the text at once, while the preview is resumed 2000 ms later through
		// this handler, leaving a pause between reported scans. A null result is passed on as null
		// text.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				scannerView.resumeCameraPreview(IGGQRCodeScannerActivity.this);		
			}
		}, 2000);
		IGGQRCodeScannerController.QRCodeResultListener qrCodeResultListener = IGGQRCodeScannerController.sharedInstance().getQrCodeResultListener();
		if (qrCodeResultListener != null) {
			qrCodeResultListener.onResult(result != null ? result.getText() : null);
		}	
	}
	
	/**
	 * Sets up the ImageLoader singleton with memory and disk caching, EXIF orientation, loading
	 * and failure placeholders, a 480x800 cap on memory-cache decode size and 5 loader threads; it
	 * runs on every startScanner.
	 */
	private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.considerExifParams(true).cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(false)
		.showImageOnLoading(R.drawable.ic_picture_loading)
		.showImageOnFail(R.drawable.ic_picture_loadfailed).delayBeforeLoading(0)
		.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
		.defaultDisplayImageOptions(options)
		.memoryCacheExtraOptions(480, 800)
		.threadPoolSize(5)
		.build();

		ImageLoader.getInstance().init(config);
	}
	
	private void registerOperationMessageReceiver() {
		operationMessageReceiver = new OperationMessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CLOSE);
		filter.addAction(ACTION_DECODEBITMAP);
		filter.addAction(ACTION_TOGGLEFLASH);
		// Only this app's broadcasts may drive the scanner; the flag exists from API 33.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(operationMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Before API 33 the receiver is registered without the export flag.
			registerReceiver(operationMessageReceiver, filter);
		}
	}
	
	/**
	 * Lets the app's other code drive the scanner with the ACTION_* broadcasts, mirroring the buttons.
	 */
	private class OperationMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each action has its own test, and an intent carries one action, so at most one
			// branch runs.
			final String action = intent.getAction();
			if (ACTION_CLOSE.equals(action)) {
				IGGQRCodeScannerController.QRCodeResultListener listener = IGGQRCodeScannerController.sharedInstance().getQrCodeResultListener();
				if (listener != null) {
					// Code 2 marks a close requested by broadcast, apart from code 1 for the
					// user's close.
					listener.onCancel(2);
				}
				finish();
			}				
			
			if (ACTION_TOGGLEFLASH.equals(action)) {
				// The check state is read back from getFlash after the toggle so it follows the
				// real flash state; a plain TextView gets no visual update.
				scannerView.toggleFlash();
				if (toggleFlash instanceof CheckedTextView) {
					if (scannerView.getFlash()) {
						((CheckedTextView) toggleFlash).setChecked(true);
						LogUtils.i(TAG, "Checked(true)");
					} else {
						((CheckedTextView) toggleFlash).setChecked(false);
						LogUtils.i(TAG, "Checked(false)");
					}
				}
			}
			
			if (ACTION_DECODEBITMAP.equals(action)) {
				
			}
			
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_close) {
			IGGQRCodeScannerController.QRCodeResultListener listener = IGGQRCodeScannerController.sharedInstance().getQrCodeResultListener();
			if (listener != null) {
				listener.onCancel(1);
			}
			finish();
		}
		
		if(v.getId() == R.id.tv_open_photo_picker) {
			// The picker needs the storage permissions; if any of the three is missing, all are
			// requested again instead of opening it.
			if(!permissionHelper.lacksPermissions()){
	        	selectPicFromLocal();
	        } else {
	        	permissionHelper.requestPermissions();
	        }
		}
		
		if (v.getId() == R.id.tv_toggle_flash) {
			scannerView.toggleFlash();
			if (toggleFlash instanceof CheckedTextView) {
				if (scannerView.getFlash()) {
					((CheckedTextView) toggleFlash).setChecked(true);
					LogUtils.i(TAG, "Checked(true)");
				} else {
					((CheckedTextView) toggleFlash).setChecked(false);
					LogUtils.i(TAG, "Checked(false)");
				}
			}
		}

	}
	
	public void selectPicFromLocal() {
	     Intent intent = new Intent(this, PhotoSelectorActivity.class);
	     // Request code 0 is the one onActivityResult matches.
	     startActivityForResult(intent, 0);
	 }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  // Requires request code 0, RESULT_OK and extras; of the "photos" list only the first photo's
	  // original path is decoded, and a null or empty list does nothing.
	  if(requestCode == 0 && resultCode == RESULT_OK && data != null && data.getExtras() != null){
			List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
			if(photos != null && !photos.isEmpty()){
				  scannerView.decodeFromBitmap(photos.get(0).getOriginalPath());
			}
	    }
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The helper decides from these results which of this activity's callbacks to call.
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
