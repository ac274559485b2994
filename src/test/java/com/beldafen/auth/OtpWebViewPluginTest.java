/*
 * Tests the OTP login flow. openWidget calls OtpWebViewPlugin.openOtpWidget as Unity would and
 * builds an OtpWebViewActivity from the Intent the host activity recorded, and navigate hands URLs
 * to that activity's WebViewClient. sent and errors read back what Unity received from the lines
 * UnityPlayer.UnitySendMessage logs under tag Unity, each a JSON object with status, token,
 * referral and message. setUp gives a fresh host activity before each test, since some tests set
 * it to null.
 */
package com.beldafen.auth;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OtpWebViewPluginTest {
    private static final String WIDGET = "https://login.example/otp";

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void otpLoginSendsTokenAndReferralToUnity() throws Exception {
        OtpWebViewActivity activity = openWidget();
        WebView webView = webView(activity);
        assertEquals(WIDGET, shadowOf(webView).getLastLoadedUrl());

        Uri callback = Uri.parse("beldafen://otp/callback?token=T&referral=R");
        // This covers the WebResourceRequest overload: the proxy answers every method with the
        // callback Uri, so a call to a method with another return type would throw
        // ClassCastException.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> callback);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request));

        // On success token and referral come from the query and message is empty; the exact string
        // also fixes the key order.
        assertEquals(List.of("{\"status\":\"success\",\"token\":\"T\",\"referral\":\"R\",\"message\":\"\"}"), sent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pluginChecksReportErrors() throws Exception {
        // An empty URL counts as missing, and with no host activity nothing can be started; both
        // errors still reach Unity because the callback names are given.
        OtpWebViewPlugin.openOtpWidget("", "Auth", "OnOtp");
        UnityPlayer.currentActivity = null;
        OtpWebViewPlugin.openOtpWidget(WIDGET, "Auth", "OnOtp");

        assertEquals(List.of("Missing widget URL", "Unity activity not available"), errors());
    }

    @Test
    public void activityWithoutWidgetUrlReportsError() throws Exception {
        Intent intent = new Intent().putExtra(OtpWebViewActivity.EXTRA_CALLBACK_OBJECT, "Auth")
            .putExtra(OtpWebViewActivity.EXTRA_CALLBACK_METHOD, "OnOtp");
        // The activity checks the widget URL again by itself, reports the error and finishes.
        OtpWebViewActivity activity = Robolectric.buildActivity(OtpWebViewActivity.class, intent).setup().get();

        assertEquals(List.of("Missing widget URL"), errors());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callbackWithoutTokenReportsErrorAndMissingReferralIsEmpty() throws Exception {
        WebView webView = webView(openWidget());
        assertTrue(navigate(webView, "beldafen://otp/callback?referral=R"));
        assertEquals(List.of("OTP callback missing token"), errors());

        // After the clear, the second widget's message is the first logged line.
        ShadowLog.clear();
        webView = webView(openWidget());
        assertTrue(navigate(webView, "beldafen://otp/callback?token=T"));
        assertEquals("", new JSONObject(sent().get(0)).getString("referral"));
    }

    @Test
    public void otherUrlsAreNotIntercepted() {
        WebView webView = webView(openWidget());
        // Interception needs scheme beldafen, host otp and path /callback together; each URL here
        // misses exactly one of them.
        assertFalse(navigate(webView, "https://otp/callback?token=T"));
        assertFalse(navigate(webView, "beldafen://pay/callback?token=T"));
        assertFalse(navigate(webView, "beldafen://otp/done?token=T"));
        assertTrue(sent().isEmpty());
    }

    @Test
    public void backWalksHistoryThenCancels() throws Exception {
        OtpWebViewActivity activity = openWidget();
        WebView webView = webView(activity);
        // With two entries the first Back can go back, and the second, with no earlier page left,
        // cancels.
        shadowOf(webView).pushEntryToHistory(WIDGET);
        shadowOf(webView).pushEntryToHistory("https://login.example/step2");

        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(sent().isEmpty());

        activity.onBackPressed();
        assertEquals(List.of("OTP login cancelled"), errors());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyTheFirstResultIsSent() {
        OtpWebViewActivity activity = openWidget();
        navigate(webView(activity), "beldafen://otp/callback?token=T");
        // The callback already sent success and finished the activity, so this Back press, which
        // would otherwise cancel, must add no second message.
        activity.onBackPressed();
        assertEquals(1, sent().size());
    }

    @Test
    public void nothingIsSentWithoutCallbackNames() {
        // Each call lacks one callback name and also has an error to report, yet nothing is logged
        // for Unity.
        OtpWebViewPlugin.openOtpWidget(null, "Auth", null);
        UnityPlayer.currentActivity = null;
        OtpWebViewPlugin.openOtpWidget(WIDGET, null, "OnOtp");
        assertTrue(sent().isEmpty());
    }

    private OtpWebViewActivity openWidget() {
        OtpWebViewPlugin.openOtpWidget(WIDGET, "Auth", "OnOtp");
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        return Robolectric.buildActivity(OtpWebViewActivity.class, intent).setup().get();
    }

    private static WebView webView(Activity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * True means the client handled the URL itself and the WebView must not load it.
     */
    private static boolean navigate(WebView webView, String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** The JSON messages that Unity received, read from what the UnityPlayer stand-in logged. */
    private static List<String> sent() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Every Unity line must be addressed to Auth.OnOtp, so a message sent elsewhere fails
            // the test instead of being skipped.
            assertTrue(item.msg.startsWith("Auth.OnOtp: "));
            messages.add(item.msg.substring("Auth.OnOtp: ".length()));
        }
        return messages;
    }

    private static List<String> errors() throws Exception {
        List<String> messages = new ArrayList<>();
        for (String json : sent()) {
            JSONObject result = new JSONObject(json);
            // A success among the messages fails here, and error results always carry an empty
            // token.
            assertEquals("error", result.getString("status"));
            assertEquals("", result.getString("token"));
            messages.add(result.getString("message"));
        }
        return messages;
    }
}
