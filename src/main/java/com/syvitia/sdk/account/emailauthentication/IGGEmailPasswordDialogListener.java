package com.syvitia.sdk.account.emailauthentication;

/**
 * Notified when an email password dialog is closed, however it was closed.
 */
public interface IGGEmailPasswordDialogListener {

    void onClose();
}
