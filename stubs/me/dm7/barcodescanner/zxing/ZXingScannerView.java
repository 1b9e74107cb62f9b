/*
 * Stand-in for me.dm7.barcodescanner.zxing.ZXingScannerView, the camera scanner view of a barcode
 * scanner library that is not served. Written from the calls IGGQRCodeScannerActivity makes. The
 * camera is a device and is not rebuilt: startCamera and stopCamera only keep the state, and the
 * flash is a boolean. decodeFromBitmap decodes an image file for real with ZXing core.
 */
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class ZXingScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;
    private int borderMargin;
    private int borderColor;
    private boolean cameraStarted;
    private boolean flash;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void init(int borderMargin, int borderColor) {
        this.borderMargin = borderMargin;
        this.borderColor = borderColor;
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        cameraStarted = false;
        flash = false;
    }

    public boolean isCameraStarted() {
        return cameraStarted;
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void toggleFlash() {
        flash = !flash;
    }

    public boolean getFlash() {
        return flash;
    }

    /**
     * Decodes the image file at path and hands the result to the handler: null when the file is
     * not an image or holds no code.
     */
    public void decodeFromBitmap(String path) {
        Result result = null;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            try {
                result = new MultiFormatReader().decode(binaryBitmap);
            } catch (NotFoundException e) {
                result = null;
            }
        }
        if (resultHandler != null) {
            resultHandler.handleResult(result);
        }
    }
}
