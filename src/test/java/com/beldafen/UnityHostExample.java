/*
 * Runs the OTP widget flow when otp.url is set, then the Cashfree UPI payment flow when pay.order
 * is set, each through its plug-in's static entry point. The plug-in asks the host activity in
 * UnityPlayer.currentActivity to start an activity. Robolectric only records that Intent, so
 * nextStartedActivity reads it back and the run builds and drives the activity itself.
 */
package com.beldafen;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.beldafen.auth.OtpWebViewActivity;
import com.beldafen.auth.OtpWebViewPlugin;
import com.beldafen.cashfree.CashfreePaymentActivity;
import com.beldafen.cashfree.CashfreeUnityPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays Unity's part with the values given as -D properties (see README, "Start").
 * Its name matches none of surefire's test patterns, so "mvn test" leaves it out. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        // Routes ShadowLog output to the console, including the lines UnityPlayer.UnitySendMessage
        // writes under tag Unity.
        ShadowLog.stream = System.out;
        // Both plug-ins need a host activity here, and nextStartedActivity reads the Intents
        // recorded on this same one.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        if (System.getProperty("otp.url") != null) {
            OtpWebViewPlugin.openOtpWidget(System.getProperty("otp.url"),
                System.getProperty("otp.object"), System.getProperty("otp.method"));
            Intent intent = nextStartedActivity();
            // Null means nothing was started, as when the plug-in rejected its arguments and
            // reported an error; the run then goes on to the payment part.
            if (intent != null) {
                OtpWebViewActivity activity = Robolectric.buildActivity(OtpWebViewActivity.class, intent).setup().get();
                WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                // The engine keeps each page it shows in the WebView's history, the first one too.
                shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
                String pages = System.getProperty("otp.pages", "");
                // otp.pages lists steps split at commas, for example "step2,back"; "back" presses
                // Back, and any other step is a page. The empty default gives no steps, since
                // splitting "" would give one empty page.
                for (String page : pages.isEmpty() ? new String[0] : pages.split(",")) {
                    if (page.equals("back")) {
                        activity.onBackPressed();
                    } else if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page)) {
                        shadowOf(webView).pushEntryToHistory(page);
                    }
                }
            }
        }

        if (System.getProperty("pay.order") != null) {
            if (System.getProperty("pay.init") != null) {
                CashfreeUnityPlugin.initialize(System.getProperty("pay.init"));
            }
            CashfreeUnityPlugin.startUPIPayment(System.getProperty("pay.order"), System.getProperty("pay.session"),
                System.getProperty("pay.env"), System.getProperty("pay.object"), System.getProperty("pay.method"));
            Intent intent = nextStartedActivity();
            if (intent != null) {
                // The payment is requested when the window gains focus, and the idle below lets
                // the answer posted to the main looper arrive.
                ActivityController<CashfreePaymentActivity> payment = Robolectric
                    .buildActivity(CashfreePaymentActivity.class, intent)
                    .create().start().resume().visible().windowFocusChanged(true);
                shadowOf(getMainLooper()).idle();
                if (System.getProperty("pay.close") != null) {
                    payment.destroy();
                }
            }
        }
    }

    private static Intent nextStartedActivity() {
        shadowOf(getMainLooper()).idle();
        return shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
    }
}
