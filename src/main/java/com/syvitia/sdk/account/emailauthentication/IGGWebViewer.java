/*
 * Shows a web page inside a dialog that has a close button, a load progress bar and a WebView with
 * JavaScript enabled. Callers set the URL, the close-icon visibility and the icon resource before
 * show(), because onCreate reads those fields when it builds the views. The close button and the
 * page's own close link both end in dismiss(). The dismiss listener then forwards that to the
 * IGGWebViewerListener.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syvitia.sdk.R;
import com.syvitia.sdk.utils.common.WebViewClientRecordException;
import com.syvitia.util.LogUtils;

public class IGGWebViewer extends Dialog implements View.OnClickListener {

    private static final String TAG = "IGGWebViewer";

    private String url;
    private RelativeLayout back;
    private ImageView backImage;
    private WebView panelContent;
    private ProgressBar progressBar;

    /**
     * These defaults apply when the caller sets nothing: a visible close button with the built-in
     * icon.
     */
    private int closeIconVisibleState = View.VISIBLE;
    private int closeIconResId = R.drawable.webviewer_close;

    private IGGWebViewerListener listener;

    public IGGWebViewer(Context context) {

        super(context);
    }

    public IGGWebViewer(Context context, int theme) {

        super(context, theme);
    }

    protected IGGWebViewer(Context context, boolean cancelable,
                           OnCancelListener cancelListener) {

        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_viewer);

        back = findViewById(R.id.rl_back);
        backImage = findViewById(R.id.iv_back);
        progressBar = findViewById(R.id.pb_web_content_load_progress);
        panelContent = findViewById(R.id.wv_auth_content);

        // The stored settings are applied only here. Setters called after the dialog has been
        // created do not reach the views.
        back.setVisibility(closeIconVisibleState);
        backImage.setBackgroundResource(closeIconResId);
        back.setOnClickListener(this);

        panelContent.getSettings().setJavaScriptEnabled(true);
        panelContent.setWebViewClient(new WebViewClientRecordException() {

            // Links with the iggsdk scheme are handled in the app and never loaded. Only authority
            // account.emailauthentication with path close_actived_dialog closes the dialog;
            // slashes are stripped first, so "/close_actived_dialog/" also matches. Other iggsdk
            // links are swallowed. Every other URL loads in the same WebView, so navigation stays
            // inside the dialog.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Uri uri = Uri.parse(url);
                if (uri.getScheme().equals("iggsdk")) {

                    if (uri.getAuthority().equals("account.emailauthentication")) {

                        if (uri.getPath().replace("/", "").equals("close_actived_dialog")) {

                            dismiss();
                        }
                    }
                    return true;
                } else {

                    view.loadUrl(url);
                    return true;
                }
            }
        });

        panelContent.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // The bar hides at 100. A later load reporting less than 100 shows it again.
                if (newProgress == 100) {

                    progressBar.setVisibility(View.GONE);
                } else {

                    if (progressBar.getVisibility() == View.GONE) {

                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }
        });

        // Fires on every dismiss, whether it came from the button, the page link or a cancel.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        panelContent.loadUrl(url);
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    public void onClick(View v) {

        // Only the close container dismisses the dialog.
        if (v.getId() == R.id.rl_back) {

            dismiss();
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIGGWebViewerListener(IGGWebViewerListener listener) {
        this.listener = listener;
    }

    public void setCloseIconVisible(int closeIconVisibleState) {
        this.closeIconVisibleState = closeIconVisibleState;
    }

    /**
     * The getDrawable call is a probe. An id that does not resolve throws, so the previous icon is
     * kept and the error is logged. For example, the password dialogs pass 0 when no icon was set;
     * that lookup fails and the built-in icon stays.
     */
    public void setCloseIconResId(int closeIconResId) {

        try {
            getContext().getResources().getDrawable(closeIconResId);
            this.closeIconResId = closeIconResId;
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    public interface IGGWebViewerListener {

        void onClose();
    }
}
