/*
 * Exercises the email-password dialog manager and the modification dialog under Robolectric. It
 * checks which page each dialog loads: the URL is built from the access key, game id and language
 * set in setUp. It also checks every close path: the back icon, the close link, the manager's
 * close call and a second close. The manager is a shared singleton, so tearDown closes any dialog
 * it still holds before the next test. Dialogs built directly with open() report closes through
 * the closes counter, which assertClosedOnce reads after draining the main looper.
 */
package com.syvitia.sdk.account.emailauthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IGGEmailPasswordDialogManagerTest {

    /**
     * Singleton state survives between tests, which is why tearDown closes the active dialog.
     */
    private final IGGEmailPasswordDialogManager manager = IGGEmailPasswordDialogManager.sharedInstance();
    private Activity activity;
    /**
     * One-slot array so the listener lambda can increment it.
     */
    private final int[] closes = new int[1];

    @Before
    public void setUp() {
        // These three values reappear in the loaded URLs as signed_key=ak1, gameid=g1 and lang=fr.
        IGGSDKFundamental.sharedInstance().setAccessKey("ak1");
        IGGSDKFundamental.sharedInstance().setGameId("g1");
        IGGSDKFundamental.sharedInstance().setLanguage("fr");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        manager.closeActivedDialog();
    }

    private static WebView webView(Dialog dialog) {
        return dialog.findViewById(R.id.wv_auth_content);
    }

    @Test
    public void modificationDialogLoadsChangePasswordPage() {
        manager.showPasswordModificationDialog(activity, View.VISIBLE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Exact string compare, so parameter order matters: this URL carries signed_key, gameid,
        // lang, while the reset page has lang then gameid and no key.
        assertEquals("https://passport.example/game/change_password.php?signed_key=ak1&gameid=g1&lang=fr",
                shadowOf(webView(dialog)).getLastLoadedUrl());
        // Closed by its icon, it is shown next on the activity that asks.
        dialog.findViewById(R.id.rl_back).performClick();
        // A second activity proves the manager builds the next dialog for whoever asks instead of
        // reusing the one bound to the first activity.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        manager.showPasswordModificationDialog(next, View.VISIBLE);
        // A Dialog wraps its context in a ContextWrapper, so the base context is the activity it
        // was shown on.
        assertSame(next, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void retrieveDialogLoadsResetPasswordPage() {
        manager.showPasswordRetrieveDialog(activity, View.VISIBLE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("https://passport.example/game/reset_password.php?lang=fr&gameid=g1",
                shadowOf(webView(dialog)).getLastLoadedUrl());
    }

    private IGGEmailPasswordModificationDialog shown;

    // Shows a modification dialog with a listener that counts closes.
    private Dialog open(int closeIconVisibleState) {
        // Built directly, bypassing the manager, so only this listener counts closes.
        shown = new IGGEmailPasswordModificationDialog(activity);
        shown.setListener(() -> closes[0]++);
        shown.setCloseIconVisible(closeIconVisibleState);
        // Reset just before show so each open() starts counting from zero.
        closes[0] = 0;
        shown.show();
        return ShadowDialog.getLatestDialog();
    }

    // Then closes it again: onClose must not fire twice.
    private void assertClosedOnce(Dialog dialog) {
        // Close work may be posted to the main looper, so it is drained before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Closing an already closed dialog must leave the count at 1.
        shown.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, closes[0]);
    }

    @Test
    public void closePathsAndLinks() {
        Dialog dialog = open(View.VISIBLE);
        dialog.findViewById(R.id.rl_back).performClick();
        assertClosedOnce(dialog);

        dialog = open(View.VISIBLE);
        WebView webView = webView(dialog);
        // Feeds the web client the close-scheme link as if the page navigated to it; the client
        // must treat it as a close.
        shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, "iggsdk://account.emailauthentication/close_actived_dialog");
        assertClosedOnce(dialog);

        // A dialog shown by the manager must close through closeActivedDialog.
        manager.showPasswordRetrieveDialog(activity, View.VISIBLE);
        dialog = ShadowDialog.getLatestDialog();
        manager.closeActivedDialog();
        assertFalse(dialog.isShowing());

        // With GONE the back icon is hidden, and an ordinary link is taken over by the client and
        // loaded in the same view, leaving the dialog open.
        dialog = open(View.GONE);
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_back).getVisibility());
        webView = webView(dialog);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://passport.example/help"));
        assertEquals("https://passport.example/help", shadowOf(webView).getLastLoadedUrl());
        assertTrue(dialog.isShowing());
        // Closed explicitly because tearDown only closes the manager's dialog, not this directly
        // built one.
        shown.close();
    }
}
