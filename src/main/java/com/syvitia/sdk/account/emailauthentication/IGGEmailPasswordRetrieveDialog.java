package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;
import android.view.Window;

/**
 * <b>IGGEmailPasswordRetrieveDialog</b><br />
 * This class represents a web page containing the email authentication password forget form.
 * <p>
 * Retrieve an email authentication password forget dialog that prompts the forget email authentication password form.
 * <p>
 * THIS CLASS DOES NOT HAVE ANY THREAD/THREAD-POOL, IT DOES NOT RUN ON ITS OWN.
 * EVERYTHING RUNS ON THE BASIS THAT THE CALLER SHOULD START/FINISH THREAD IF THE CALLER NEEDS THEM.
 * <p>
 * EVERYTHING ON UI-MAIN-THREAD. EVERYTHING ON ONE THREAD.
 *
 */
public class IGGEmailPasswordRetrieveDialog {

    private static final String TAG = "EmailPasswordRetrieve";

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
    public IGGEmailPasswordRetrieveDialog(Context context) {

        // The default proxy supplies the game id and language until setCompatProxy replaces it.
        this.proxy = new IGGEmailPasswordRetrieveDefaultCompatProxy();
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
     * Set the close button of the forget email password window to display.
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
     * Set the close icon resource of the forget email password window.
     *
     * @param closeIconResId Resource IDs available in the app.
     */
    public void setCloseIconResId(int closeIconResId) {
        this.closeIconResId = closeIconResId;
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
     * Show email password retrieve dialog.
     */
    public void show() {

        // A call while the viewer shows does nothing; otherwise a fresh viewer is built.
        if (isShowing()) return;
        webViewer = new IGGWebViewer(context);
        webViewer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webViewer.setCancelable(true);
        // Unlike the modification page, no access key is sent. Only the language and game id come
        // from the proxy, which is read at show time.
        webViewer.setUrl("https://passport.example/game/reset_password.php?lang=" +
                proxy.getLang() + "&gameid=" + proxy.getGameId());
        webViewer.setCloseIconVisible(closeIconVisibleState);
        webViewer.setCloseIconResId(closeIconResId);
        webViewer.setIGGWebViewerListener(new IGGWebViewer.IGGWebViewerListener() {

            @Override
            public void onClose() {

                // The listener is optional. The viewer calls this from its dismiss listener, so it
                // fires however the dialog was closed.
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        webViewer.show();
    }

    /**
     * Close email password retrieve dialog.
     */
    public void close() {

        // Does nothing before show() or once the viewer is already dismissed.
        if (webViewer != null && webViewer.isShowing()) webViewer.dismiss();
    }

    boolean isShowing() {
        return webViewer != null && webViewer.isShowing();
    }
}
