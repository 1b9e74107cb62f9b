package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;
import android.view.Window;

/**
 * <b>IGGEmailPasswordModificationDialog</b><br />
 * This class represents a web page containing the change email authentication password form.
 * <p>
 * Retrieve an email authentication password modification dialog that prompts the change email authentication password form.
 * <p>
 * THIS CLASS DOES NOT HAVE ANY THREAD/THREAD-POOL, IT DOES NOT RUN ON ITS OWN.
 * EVERYTHING RUNS ON THE BASIS THAT THE CALLER SHOULD START/FINISH THREAD IF THE CALLER NEEDS THEM.
 * <p>
 * EVERYTHING ON UI-MAIN-THREAD. EVERYTHING ON ONE THREAD.
 *
 */
public class IGGEmailPasswordModificationDialog {

    private static final String TAG = "EmailPasswordModification";

    private IGGEmailPasswordDialogCompatProxy proxy;
    private IGGEmailPasswordDialogListener listener;
    private IGGWebViewer webViewer;
    private Context context;
    private int closeIconVisibleState;
    private int closeIconResId;

    /**
     * Constructor.
     *
     * @param context Current context.
     */
    public IGGEmailPasswordModificationDialog(Context context) {

        // The default proxy supplies the access key, game id and language until setCompatProxy
        // replaces it.
        this.proxy = new IGGEmailPasswordModificationDefaultCompatProxy();
        this.context = context;
    }

    /**
     * Set component compatibility proxy.
     *
     * @param proxy The proxy instance.
     */
    public void setCompatProxy(IGGEmailPasswordDialogCompatProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Sets the listener that will be notified when the dialog is closed.
     *
     * @param listener The listener to be called when the dialog is closed.
     */
    public void setListener(IGGEmailPasswordDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Set the close button of the modify email password window to display.
     *
     * @param closeIconVisibleState You can set the following values:
     *                     <p>
     *                     View.VISIBLE，View.INVISIBLE，View.GONE.
     */
    public void setCloseIconVisible(int closeIconVisibleState) {
        // Only stored here. It takes effect on the next show(), which copies it into a newly built
        // viewer.
        this.closeIconVisibleState = closeIconVisibleState;
    }

    /**
     * Set the close icon resource of the modify email password window.
     *
     * @param closeIconResId Resource IDs available in the app.
     */
    public void setCloseIconResId(int closeIconResId) {
        // Also read only at show(). An id that cannot be resolved is dropped by the viewer, which
        // keeps its default icon.
        this.closeIconResId = closeIconResId;
    }

    /**
     * Show email password modification dialog.
     */
    public void show() {

        // A call while the viewer shows does nothing; otherwise a fresh viewer is built.
        if (isShowing()) return;
        webViewer = new IGGWebViewer(context);
        webViewer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webViewer.setCancelable(true);
        // The proxy is read at show time, so a proxy set after construction but before show() is
        // the one used.
        webViewer.setUrl("https://passport.example/game/change_password.php?signed_key=" +
                proxy.getAccessKey() + "&gameid=" + proxy.getGameId() + "&lang=" + proxy.getLang());
        webViewer.setCloseIconVisible(closeIconVisibleState);
        webViewer.setCloseIconResId(closeIconResId);
        webViewer.setIGGWebViewerListener(new IGGWebViewer.IGGWebViewerListener() {

            @Override
            public void onClose() {

                // The listener is optional. The viewer calls this from its dismiss listener, so it
                // fires for the close icon, a cancel, the page's close link and close().
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        webViewer.show();
    }

    /**
     * Close email password modification dialog.
     */
    public void close() {

        // Does nothing before show() or once the viewer is already dismissed.
        if (webViewer != null && webViewer.isShowing()) webViewer.dismiss();
    }

    boolean isShowing() {
        return webViewer != null && webViewer.isShowing();
    }
}
