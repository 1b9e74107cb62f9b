/*
 * Offers two paths for real-name verification, both of which first get a web SSO token from the
 * compat proxy. requestState passes the token with the proxy's IGG id and game id to
 * IGGRealNameVerificationService, which reports to the state listener. showPanel opens a
 * full-screen dialog, shows its loading overlay while the token is fetched, then loads the
 * verification page in a WebView. An empty token ends either path with error "290105". Any
 * dismissal of the panel, including closePanel, reaches the panel listener's onClose.
 */
package com.syvitia.sdk.realname;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syvitia.sdk.R;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.realname.service.IGGRealNameVerificationService;
import com.syvitia.sdk.utils.common.WebViewClientRecordException;

/**
 * 实名认证入口
 */
public class IGGRealNameVerification {

    private static final String TAG = "RealNameVerification";
    private RealNameVerificationPanel authPanel;
    /**
     * Supplies the token, IGG id and game id; the constructor sets the default proxy, and the
     * setter's replacement is used by every call made after it.
     */
    private IGGRealNameVerificationCompatProxy proxy;

    public IGGRealNameVerification() {
        proxy = new IGGRealNameVerificationDefaultCompatProxy();
    }

    public void setRealNameVerificationCompatProxy(IGGRealNameVerificationCompatProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * 查询当前用户的认证状态
     *
     * @param listener 查询的结果
     */
    public void requestState(final IGGVerificationStateListener listener) {
        proxy.getSSOTokenForWeb(new IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener() {
            @Override
            public void onComplete(IGGException igg, String ssoToken) {
                // A null or empty token is reported as code "290105" with the proxy's exception
                // passed along, and the service is not called.
                if(TextUtils.isEmpty(ssoToken)){
                    listener.onResult(
                            IGGException.exception(
                                    "290105",
                                    null,
                                    null,
                                    igg
                            ),
                            null
                    );
                    return;
                }
                IGGRealNameVerificationService verificationService = new IGGRealNameVerificationService();
                verificationService.requestState(ssoToken, proxy.getIGGId(), proxy.getGameId(), listener);
            }
        });
    }

    /**
     * 显示实名认证面板
     *
     * @param context  使用时传入currentActivity
     * @param listener 实名认证面板回调
     */
    public void showPanel(Context context, final IGGVerificationPanelListener listener) {
        // A new dialog on every call; authPanel keeps only the latest, which is the one closePanel
        // dismisses.
        authPanel = new RealNameVerificationPanel(context);
        authPanel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        authPanel.setCancelable(true);
        // Fires for every dismissal: the back row, closePanel, or the back key, since the dialog
        // is cancelable.
        authPanel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        // showLoading calls show(), which runs the dialog's onCreate and binds its views; that
        // must happen before hideLoading and show(token, ...) use them.
        authPanel.showLoading();
        proxy.getSSOTokenForWeb(new IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener() {
            @Override
            public void onComplete(IGGException igg, String ssoToken) {
                // On an empty token the panel stays open with the overlay hidden and no page
                // loaded, and the error goes to onError.
                authPanel.hideLoading();
                if(TextUtils.isEmpty(ssoToken)){
                    if (listener != null) {
                        listener.onError(IGGException.exception("290105", null, null, igg));
                    }
                    return;
                }
                authPanel.show(ssoToken, proxy.getIGGId(), proxy.getGameId());
            }
        });

    }

    /**
     * 关闭实名认证面板
     */
    public void closePanel() {
        // The isShowing check turns a repeated call, or a call before showPanel, into a no-op.
        if (authPanel != null && authPanel.isShowing()) {
            authPanel.dismiss();
        }
    }

    private static final class RealNameVerificationPanel extends Dialog
            implements View.OnClickListener {

        private String ssoToken;
        private String mID;
        private String gID;
        private RelativeLayout rlLoading;
        private ProgressBar progressBar;
        private WebView panelContent;
        private RelativeLayout back;

        public RealNameVerificationPanel(Context context) {
            // The full-screen platform theme is used, and the context must be an Activity because
            // it is cast for setOwnerActivity.
            super(context, android.R.style.Theme);
            Activity activity = (Activity) context;
            setOwnerActivity(activity);
        }

        protected RealNameVerificationPanel(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        public RealNameVerificationPanel(Context context, int theme) {
            super(context, theme);
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.real_name_verification_panel);
            back = findViewById(R.id.rl_back);
            progressBar = findViewById(R.id.pb_web_content_load_progress);
            panelContent = findViewById(R.id.wv_auth_content);
            rlLoading = findViewById(R.id.rl_loading);
            back.setOnClickListener(this);
            panelContent.getSettings().setJavaScriptEnabled(true);
            panelContent.setWebViewClient(new WebViewClientRecordException() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });

            panelContent.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // At 100 the bar is hidden; any lower value shows it again if hidden and sets
                    // the progress, so the bar comes back for each later page load.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        if (progressBar.getVisibility() == View.GONE)
                            progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });
            // The overlay stays visible from creation until hideLoading runs when the token
            // request completes.
            rlLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onStart() {
            super.onStart();
        }

        public void showLoading() {
            this.show();
        }

        public void hideLoading() {
            rlLoading.setVisibility(View.GONE);
        }

        public void show(String ssoToken, String mID, String gID) {
            this.ssoToken = ssoToken;
            this.mID = mID;
            this.gID = gID;
            // Token, IGG id and game id are appended as the sso_token, m_id and g_id query
            // parameters exactly as passed.
            String url = "https://verify.realname.example/cn/user?sso_token=" + ssoToken + "&m_id=" + mID + "&g_id=" + gID;
            panelContent.loadUrl(url);
        }

        @Override
        public void onClick(View v) {
            // The back row only dismisses, which reaches the panel listener's onClose through the
            // dismiss listener.
            if (v.getId() == R.id.rl_back) {
                dismiss();
            }
        }
    }

}
