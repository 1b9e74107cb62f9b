package com.syvitia.sdk.qrcode;

import android.app.Activity;
import android.content.Intent;

/**
 * Entry point of the scanner screen. It keeps the listener of the latest start, which the screen
 * reads back to report a scanned code or a cancel.
 */
public class IGGQRCodeScannerController {

    private static IGGQRCodeScannerController instance;

    private QRCodeResultListener qrCodeResultListener;

    private IGGQRCodeScannerController() {
    }

    public static synchronized IGGQRCodeScannerController sharedInstance() {
        if (instance == null) instance = new IGGQRCodeScannerController();
        return instance;
    }

    /**
     * Opens IGGQRCodeScannerActivity from the given activity.
     *
     * @param config   border and operation panel of the screen; null keeps the defaults.
     * @param listener gets the scanned text, or the cancel code (1 close button or back, 2 close
     *                 broadcast).
     */
    public void startScanner(Activity activity, IGGQRCodeScannerConfig config, QRCodeResultListener listener) {
        qrCodeResultListener = listener;
        Intent intent = new Intent(activity, IGGQRCodeScannerActivity.class);
        if (config != null) {
            intent.putExtra(IGGQRCodeScannerActivity.SCANNER_CONFIG_PARAM, config);
        }
        activity.startActivity(intent);
    }

    public QRCodeResultListener getQrCodeResultListener() {
        return qrCodeResultListener;
    }

    public interface QRCodeResultListener {

        void onResult(String result);

        void onCancel(int code);
    }
}
