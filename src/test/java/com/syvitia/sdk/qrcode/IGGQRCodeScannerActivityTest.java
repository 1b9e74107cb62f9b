/*
 * Drives the QR scanner screen under Robolectric through the shared controller, with the test
 * itself as the controller's result listener, so each scanned text and each cancel code lands in
 * events in the order it arrives. Every test gets its scanner from open, which grants or withholds
 * the permissions, asks the controller to start the scanner from a bare host activity, and builds
 * the scanner activity from the intent that call started. The tests then reach the scanner view,
 * close and flash controls, photo picker and permission dialogs through view ids and shadows, and
 * check events or view state.
 */
package com.syvitia.sdk.qrcode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.syvitia.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

@RunWith(RobolectricTestRunner.class)
public class IGGQRCodeScannerActivityTest implements IGGQRCodeScannerController.QRCodeResultListener {

    /**
     * Order matters: the permission request is compared against this array as a whole, and index 0
     * (camera) is the one whose rationale flag the permission test flips.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * JUnit builds a new test instance per test method, so this starts empty in each test but
     * collects across every scanner that test opens.
     */
    private final List<String> events = new ArrayList<>();

    @Override
    public void onResult(String result) {
        events.add(result);
    }

    @Override
    public void onCancel(int code) {
        // The prefix keeps cancels apart from scanned text in one list, e.g. code 2 is recorded as
        // "cancel2".
        events.add("cancel" + code);
    }

    /**
     * Permissions must be granted before the scanner activity is set up, because setup is where it
     * checks them and either starts the camera or shows the request dialog.
     */
    private IGGQRCodeScannerActivity open(IGGQRCodeScannerConfig config, boolean granted) {
        // Grants are never revoked in this class, so within one test they also hold for every
        // later open.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // startScanner returns nothing; it starts the activity from the host, which is why the
        // intent is fetched from the host's shadow next.
        IGGQRCodeScannerController.sharedInstance().startScanner(host, config, this);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(IGGQRCodeScannerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(IGGQRCodeScannerActivity.class, intent).setup().get();
    }

    /**
     * Relies on the scanner view being the first child of content_frame; any other view there
     * makes the cast fail.
     */
    private static ZXingScannerView scanner(Activity a) {
        return (ZXingScannerView) ((ViewGroup) a.findViewById(R.id.content_frame)).getChildAt(0);
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void scannedCodeReachesListener() {
        IGGQRCodeScannerActivity a = open(null, true);
        assertTrue(scanner(a).isCameraStarted());
        // Calls handleResult directly, as a camera decode would, since no frames are produced
        // here.
        a.handleResult(new Result("hello", null, null, BarcodeFormat.QR_CODE));
        assertEquals(List.of("hello"), events);
    }

    @Test
    public void closeBroadcastCloseButtonAndBackCancel() {
        // Three scenarios, each on a freshly opened scanner, whose cancel codes are checked
        // together at the end.
        IGGQRCodeScannerActivity a = open(null, true);
        // Only this app's broadcasts reach the scanner.
        assertTrue(shadowOf(a.getApplication()).getRegisteredReceivers().stream().anyMatch(w ->
                w.intentFilter.hasAction(IGGQRCodeScannerActivity.ACTION_CLOSE) && w.flags == Context.RECEIVER_NOT_EXPORTED));
        a.sendBroadcast(new Intent(IGGQRCodeScannerActivity.ACTION_CLOSE));
        // The broadcast reaches the receiver only once the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // A config layout holding the three views replaces the built-in panel, and its close works.
        IGGQRCodeScannerConfig config = new IGGQRCodeScannerConfig();
        config.layoutId = R.layout.activity_qrcode_scanner;
        a = open(config, true);
        // The config layout is inflated as the first child of the operation panel; assertSame
        // proves the activity's tv_close lookup finds the one inside it.
        ViewGroup custom = (ViewGroup) ((ViewGroup) a.findViewById(R.id.rl_operation_panel)).getChildAt(0);
        assertSame(custom.findViewById(R.id.tv_close), a.findViewById(R.id.tv_close));
        a.findViewById(R.id.tv_close).performClick();
        assertTrue(a.isFinishing());
        a = open(null, true);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // The close broadcast reports code 2, while the close button and back both report code 1.
        assertEquals(List.of("cancel2", "cancel1", "cancel1"), events);
    }

    @Test
    public void flashFollowsButtonAndBroadcast() {
        IGGQRCodeScannerActivity a = open(null, true);
        CheckedTextView flash = a.findViewById(R.id.tv_toggle_flash);
        flash.performClick();
        assertTrue(flash.isChecked());
        // The broadcast flips the same flash state as the button, so one click followed by one
        // broadcast brings it back to unchecked.
        a.sendBroadcast(new Intent(IGGQRCodeScannerActivity.ACTION_TOGGLEFLASH));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(flash.isChecked());
    }

    @Test
    public void chosenPhotoIsDecoded() throws Exception {
        IGGQRCodeScannerActivity a = open(null, true);
        a.findViewById(R.id.tv_open_photo_picker).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // The matrix is 200 by 200; the loop paints each set module black (0) and every other
        // pixel white, giving a PNG the scanner can decode.
        BitMatrix matrix = new QRCodeWriter().encode("from a photo", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
        }
        File png = File.createTempFile("qrcode", ".png");
        ImageIO.write(image, "png", png);
        // The activity reads the chosen photo only through its file path, so the temp file's path
        // is all the PhotoModel carries.
        ArrayList<PhotoModel> photos = new ArrayList<>(List.of(new PhotoModel(png.getPath())));
        // receiveResult calls onActivityResult at once, and the decode reports straight to the
        // listener, so events can be checked with no looper idle.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
        assertEquals(List.of("from a photo"), events);
    }

    @Test
    public void lackingPermissionsAreAskedFor() {
        IGGQRCodeScannerActivity a = open(null, false);
        AlertDialog request = ShadowAlertDialog.getLatestAlertDialog();
        // Without permissions, setup shows an explanation dialog first, and its positive button is
        // what issues the real request.
        assertEquals(a.getString(R.string.IGGSDK_qrcode_request_stroage_camera_message), message(request));
        request.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);
        // Camera denied, the system may still ask: no settings dialog.
        int[] cameraDenied = {-1, 0, 0};
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], true);
        a.onRequestPermissionsResult(asked.requestCode, PERMISSIONS, cameraDenied);
        // The latest dialog is still the first one, so no settings dialog was shown while the
        // rationale flag is true.
        assertSame(request, ShadowAlertDialog.getLatestAlertDialog());
        // Denied for good: the settings dialog.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], false);
        a.onRequestPermissionsResult(asked.requestCode, PERMISSIONS, cameraDenied);
        assertEquals(a.getString(R.string.IGGSDK_request_stroage_camera_permissions_message),
                message(ShadowAlertDialog.getLatestAlertDialog()));
        // An interrupted request hands empty arrays: nothing was granted.
        a.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        assertFalse(scanner(a).isCameraStarted());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // new int[3] is all PERMISSION_GRANTED; with the permissions now really granted, the
        // result starts the camera.
        a.onRequestPermissionsResult(asked.requestCode, PERMISSIONS, new int[3]);
        assertTrue(scanner(a).isCameraStarted());
    }
}
