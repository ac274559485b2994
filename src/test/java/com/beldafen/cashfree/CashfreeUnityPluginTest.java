/*
 * Tests CashfreeUnityPlugin with CashfreePaymentActivity against the Cashfree classes on the test
 * classpath. Their doPayment always answers by posting a failure, "Payment was not completed", to
 * the main looper. start calls the plug-in as Unity would and returns the Intent recorded on the
 * host activity. Each test then takes the payment activity only as far through its lifecycle as
 * its case needs. Results are read from the tag Unity log as JSON with status, orderId and
 * message, and assertResult demands exactly one.
 */
package com.beldafen.cashfree;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CashfreeUnityPluginTest {
    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initializedEnvironmentIsUsedUntilACallNamesAnother() {
        CashfreeUnityPlugin.initialize("production");
        // An empty environment falls back to the one given to initialize, while a named one is
        // used for that payment.
        assertEquals("production", start("O1", "S1", "").getStringExtra(CashfreePaymentActivity.EXTRA_ENVIRONMENT));
        assertEquals("sandbox", start("O1", "S1", "sandbox").getStringExtra(CashfreePaymentActivity.EXTRA_ENVIRONMENT));
    }

    @Test
    public void unpaidPaymentReachesUnityOnce() throws Exception {
        ActivityController<CashfreePaymentActivity> controller = Robolectric
            .buildActivity(CashfreePaymentActivity.class, start("O1", "S1", "sandbox")).create().start().resume();
        // Focus comes back from the UPI app before the payment's answer does.
        controller.get().onWindowFocusChanged(true);
        controller.get().onWindowFocusChanged(false);
        controller.get().onWindowFocusChanged(true);
        controller.visible();
        // This idle delivers the posted failure. The count below shows the payment was requested
        // once, although focus came back twice.
        shadowOf(getMainLooper()).idle();

        assertResult("failure", "O1", "Payment was not completed");
        assertEquals(1, ShadowLog.getLogsForTag("CashfreePayment").stream()
            .filter(item -> item.msg.startsWith("Starting Cashfree UPI payment")).count());
    }

    @Test
    public void verifiedPaymentReachesUnity() throws Exception {
        CashfreePaymentActivity activity = Robolectric.buildActivity(CashfreePaymentActivity.class,
            start("O1", "S1", "sandbox")).create().get();
        // Called directly, as the SDK would on a verified payment: status verify is sent and the
        // activity finishes.
        activity.onPaymentVerify("O1");

        assertEquals("verify", sent().get(0).getString("status"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorsNameTheOrder() throws Exception {
        // Without a host activity the plug-in answers itself, and the error still names the order.
        UnityPlayer.currentActivity = null;
        CashfreeUnityPlugin.startUPIPayment("O1", "S1", "", "Shop", "OnPay");
        assertResult("error", "O1", "Unity activity not available");
    }

    @Test
    public void missingSessionIdIsAnError() throws Exception {
        // A null session id is caught at create, before a payment is requested, and the order id
        // still comes back.
        Robolectric.buildActivity(CashfreePaymentActivity.class, start("O1", null, "")).create();
        assertResult("error", "O1", "Missing orderId or paymentSessionId");
    }

    @Test
    public void closingAfterThePaymentUiWasRequestedIsCancelled() throws Exception {
        ActivityController<CashfreePaymentActivity> controller = Robolectric
            .buildActivity(CashfreePaymentActivity.class, start("O1", "S1", "")).create().start().resume();
        controller.get().onWindowFocusChanged(true);
        // Focus requested the payment, and destroy before any answer sends cancelled. The failure
        // the idle then delivers adds no second message, as assertResult's count of one shows.
        controller.destroy();
        shadowOf(getMainLooper()).idle();
        assertResult("cancelled", "O1", "Payment screen closed");
    }

    @Test
    public void closingBeforeThePaymentUiSendsNothing() {
        // Without window focus no payment was requested, so closing reports nothing.
        Robolectric.buildActivity(CashfreePaymentActivity.class, start("O1", "S1", "")).create().destroy();
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
    }

    /**
     * Idles the main looper so any start posted there has run, then returns the recorded Intent,
     * or null if nothing was started.
     */
    private static Intent start(String orderId, String sessionId, String environment) {
        CashfreeUnityPlugin.startUPIPayment(orderId, sessionId, environment, "Shop", "OnPay");
        shadowOf(getMainLooper()).idle();
        return shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
    }

    private static void assertResult(String status, String orderId, String message) throws Exception {
        List<JSONObject> sent = sent();
        assertEquals(1, sent.size());
        assertEquals(status, sent.get(0).getString("status"));
        assertEquals(orderId, sent.get(0).getString("orderId"));
        assertEquals(message, sent.get(0).getString("message"));
    }

    /** The JSON messages that Unity received, read from what the UnityPlayer stand-in logged. */
    private static List<JSONObject> sent() throws Exception {
        List<JSONObject> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            assertTrue(item.msg.startsWith("Shop.OnPay: "));
            messages.add(new JSONObject(item.msg.substring("Shop.OnPay: ".length())));
        }
        return messages;
    }
}
