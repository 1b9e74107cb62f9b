/*
 * Keeps one shared manager that holds at most one password-change dialog and one password-reset
 * dialog at a time. Each show method reuses its dialog while that dialog is showing and only
 * refreshes the close-icon state; otherwise it builds a new dialog. Each close method dismisses
 * the dialog and drops the reference. Every method is synchronized on the single instance, so a
 * check-and-create in a show method cannot interleave with a close-and-clear in a close method.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;

public class IGGEmailPasswordDialogManager {

    private static IGGEmailPasswordDialogManager instance;
    private static final String TAG = "EmailPasswordDialogManager";

    private IGGEmailPasswordModificationDialog passwordModificationDialog;
    private IGGEmailPasswordRetrieveDialog passwordRetrieveDialog;

    private IGGEmailPasswordDialogManager() {
    }

    /**
     * Created lazily on the first call. The static lock stops two first callers from each building
     * an instance.
     */
    public static synchronized IGGEmailPasswordDialogManager sharedInstance() {
        if (instance == null) instance = new IGGEmailPasswordDialogManager();
        return instance;
    }

    public synchronized void showPasswordModificationDialog(Context context, int closeIconVisibleState) {

        // An existing dialog is reused while it shows. Once closed in any way, the next show
        // builds a new dialog with the context given at that time.
        if (passwordModificationDialog == null || !passwordModificationDialog.isShowing()) {
            passwordModificationDialog = new IGGEmailPasswordModificationDialog(context);
        }
        passwordModificationDialog.setCloseIconVisible(closeIconVisibleState);
        passwordModificationDialog.show();
    }

    public synchronized void closePasswordModificationDialog() {

        if (passwordModificationDialog != null) {
            passwordModificationDialog.close();
            // Dropping the reference makes the next show build a new dialog with the context
            // passed at that time.
            passwordModificationDialog = null;
        }
    }

    public synchronized void showPasswordRetrieveDialog(Context context, int closeIconVisibleState) {

        // Same rule as the change-password dialog: it is reused while showing, and rebuilt with
        // the given context once it is closed.
        if (passwordRetrieveDialog == null || !passwordRetrieveDialog.isShowing()) {
            passwordRetrieveDialog = new IGGEmailPasswordRetrieveDialog(context);
        }
        passwordRetrieveDialog.setCloseIconVisible(closeIconVisibleState);
        passwordRetrieveDialog.show();
    }

    public synchronized void closePasswordRetrieveDialog() {

        if (passwordRetrieveDialog != null) {
            passwordRetrieveDialog.close();
            passwordRetrieveDialog = null;
        }
    }

    /**
     * Closes both dialogs. Each close is a no-op when its field is already null.
     */
    public synchronized void closeActivedDialog() {

        closePasswordModificationDialog();
        closePasswordRetrieveDialog();
    }
}
