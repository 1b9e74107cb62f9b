/*
 * Runs one runtime-permission round for an activity. requestPermissions finds which configured
 * permissions are not yet granted and shows the explanatory dialog. Its positive button asks the
 * system for just those under REQUEST_CODE, and its negative button reports them as denied. The
 * activity must forward onRequestPermissionsResult here. That method re-checks the grants and
 * reports through OnCallback either that all are granted or which are denied. It then shows the
 * settings dialog for any denied permission the system will no longer ask for.
 */
package com.syvitia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for a set of runtime permissions: a dialog explains the request before the system asks,
 * and a second dialog points to Settings for permissions denied for good. The activity forwards
 * its onRequestPermissionsResult here.
 */
public class PermissionHelper {

    /**
     * onRequestPermissionsResult ignores results with any other request code, so the activity can
     * forward every result here.
     */
    private static final int REQUEST_CODE = 0x5043;

    private final Activity activity;
    private final String[] permissions;
    private final OnCallback callback;
    private final DialogConfig dialogConfig;

    public PermissionHelper(Activity activity, String[] permissions, OnCallback callback, DialogConfig dialogConfig) {
        this.activity = activity;
        this.permissions = permissions;
        this.callback = callback;
        this.dialogConfig = dialogConfig;
    }

    /**
     * Below Android M permissions are granted at install, so none is lacking.
     */
    public boolean lacksPermissions() {
        return !lackedPermissions().isEmpty();
    }

    public void requestPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onAndroidSDKUnderM();
            return;
        }
        // The lacking set is taken once, before the dialog opens. Both buttons use that snapshot
        // even if grants change while the dialog is open.
        final List<String> lacked = lackedPermissions();
        new AlertDialog.Builder(activity)
                .setTitle(dialogConfig.requestDialogTitle)
                .setMessage(dialogConfig.requestDialogMessage)
                .setPositiveButton(dialogConfig.requestDialogPositiveBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the permissions lacking when the dialog opened are requested, so
                        // the system prompt covers just what is needed.
                        activity.requestPermissions(lacked.toArray(new String[0]), REQUEST_CODE);
                    }
                })
                .setNegativeButton(dialogConfig.requestDialogNegativeBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onDeny(lacked);
                    }
                })
                .show();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // grantResults is read index by index alongside permissions, so the two arrays must be
            // the same length, as the system delivers them.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // Success is judged by re-checking every configured permission rather than grantResults,
        // so permissions granted elsewhere in the meantime also count.
        if (!lacksPermissions()) {
            callback.onAllGrand();
            return;
        }
        // The denied list holds only permissions from this result, which may be fewer than those
        // still lacking.
        callback.onDeny(denied);

        // No rationale to show after a denial means the system will not ask again.
        List<String> deniedForGood = new ArrayList<>();
        for (String permission : denied) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                deniedForGood.add(permission);
            }
        }
        if (!deniedForGood.isEmpty()) {
            // The settings dialog has only a button with no action. The callback gets the
            // permanently denied list as soon as show returns, not after the dialog closes.
            new AlertDialog.Builder(activity)
                    .setTitle(dialogConfig.settingDialogTitle)
                    .setMessage(dialogConfig.settingDialogMessage)
                    .setPositiveButton(dialogConfig.settingPositiveBtnText, null)
                    .show();
            callback.onPermissionsSettingsTipDialog(deniedForGood);
        }
    }

    /**
     * Returns an empty list below M, so lacksPermissions is false there. Otherwise it returns each
     * configured permission the activity does not hold, in configured order.
     */
    private List<String> lackedPermissions() {
        List<String> lacked = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return lacked;
        }
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                lacked.add(permission);
            }
        }
        return lacked;
    }

    public interface OnCallback {

        void onAndroidSDKUnderM();

        void onAllGrand();

        void onDeny(List<String> permissions);

        void onPermissionsSettingsTipDialog(List<String> permissions);
    }

    /**
     * Texts of the request dialog and of the settings dialog.
     */
    public static class DialogConfig {

        private String requestDialogTitle;
        private String requestDialogMessage;
        private String requestDialogPositiveBtnText;
        private String requestDialogNegativeBtnText;
        private String settingDialogTitle;
        private String settingDialogMessage;
        private String settingPositiveBtnText;

        public void setRequestDialogTitle(String requestDialogTitle) {
            this.requestDialogTitle = requestDialogTitle;
        }

        public void setRequestDialogMessage(String requestDialogMessage) {
            this.requestDialogMessage = requestDialogMessage;
        }

        public void setRequestDialogPositiveBtnText(String requestDialogPositiveBtnText) {
            this.requestDialogPositiveBtnText = requestDialogPositiveBtnText;
        }

        public void setRequestDialogNegativeBtnText(String requestDialogNegativeBtnText) {
            this.requestDialogNegativeBtnText = requestDialogNegativeBtnText;
        }

        public void setSettingDialogTitle(String settingDialogTitle) {
            this.settingDialogTitle = settingDialogTitle;
        }

        public void setSettingDialogMessage(String settingDialogMessage) {
            this.settingDialogMessage = settingDialogMessage;
        }

        public void setSettingPositiveBtnText(String settingPositiveBtnText) {
            this.settingPositiveBtnText = settingPositiveBtnText;
        }
    }
}
