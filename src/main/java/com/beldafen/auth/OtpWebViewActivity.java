package com.beldafen.auth;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class OtpWebViewActivity extends AppCompatActivity {
    /**
     * Intent extra keys: the plugin writes all three when it launches this screen, and reads the
     * last two back when it delivers the result.
     */
    public static final String EXTRA_WIDGET_URL = "widgetUrl";
    public static final String EXTRA_CALLBACK_OBJECT = "callbackObject";
    public static final String EXTRA_CALLBACK_METHOD = "callbackMethod";

    private static final String OTP_CALLBACK_SCHEME = "beldafen";
    private static final String OTP_CALLBACK_HOST = "otp";

    private WebView webView;
    /**
     * Set by whichever finish method runs first, so any later call only closes the activity and
     * sends no second result.
     */
    private boolean callbackSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String widgetUrl = getIntent().getStringExtra(EXTRA_WIDGET_URL);
        // Leaving here before the WebView is created keeps webView null, which onBackPressed and
        // onDestroy check for.
        if (widgetUrl == null || widgetUrl.isEmpty()) {
            finishWithError("Missing widget URL");
            return;
        }

        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));
        webView.setBackgroundColor(Color.parseColor("#0f1220"));
        setContentView(webView);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if (isOtpCallback(uri)) {
                    handleOtpCallback(uri);
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (isOtpCallback(uri)) {
                    handleOtpCallback(uri);
                    return true;
                }
                return false;
            }

        });

        webView.loadUrl(widgetUrl);
    }

    private boolean isOtpCallback(Uri uri) {
        return uri != null
            && OTP_CALLBACK_SCHEME.equalsIgnoreCase(uri.getScheme())
            && OTP_CALLBACK_HOST.equalsIgnoreCase(uri.getHost())
            && "/callback".equals(uri.getPath());
    }

    private void handleOtpCallback(Uri uri) {
        // referral may be absent; null is passed on and becomes an empty string in the JSON sent
        // to Unity.
        String token = uri.getQueryParameter("token");
        String referral = uri.getQueryParameter("referral");
        if (token == null || token.isEmpty()) {
            finishWithError("OTP callback missing token");
            return;
        }
        finishWithSuccess(token, referral);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history; only when there is no earlier page does it report
        // cancellation as an error result.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        finishWithError("OTP login cancelled");
    }

    @Override
    protected void onDestroy() {
        // Loading is stopped before the view is destroyed, and the field is cleared so the null
        // check in onBackPressed skips the released view.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private void finishWithSuccess(String token, String referral) {
        if (callbackSent) {
            finish();
            return;
        }
        callbackSent = true;
        OtpWebViewPlugin.deliverCallback(getIntent(), "success", token, referral, null);
        finish();
    }

    private void finishWithError(String message) {
        if (callbackSent) {
            finish();
            return;
        }
        callbackSent = true;
        OtpWebViewPlugin.deliverCallback(getIntent(), "error", null, null, message);
        finish();
    }
}
