/*
 * Lets Unity scripts start a UPI payment and sends the results back as JSON through
 * UnityPlayer.UnitySendMessage. The Unity callback target and the environment live in static
 * fields shared across calls. Each startUPIPayment call therefore replaces the target used for
 * every later result, including results from a payment activity that is still open. initialize
 * only seeds the environment, and a later startUPIPayment with a non-empty environment overrides
 * it.
 */
package com.beldafen.cashfree;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class CashfreeUnityPlugin {
    private static String callbackObject;
    private static String callbackMethod;
    /**
     * Defaults to sandbox; null or empty input never overwrites it.
     */
    private static String cachedEnvironment = "sandbox";

    public static void initialize(String environment) {
        if (environment != null && !environment.isEmpty()) {
            cachedEnvironment = environment;
        }
    }

    public static void startUPIPayment(
            final String orderId,
            final String paymentSessionId,
            final String environment,
            final String callbackObjectName,
            final String callbackMethodName) {
        // The target is stored before the activity check so that even the missing-activity error
        // can be delivered.
        callbackObject = callbackObjectName;
        callbackMethod = callbackMethodName;
        if (environment != null && !environment.isEmpty()) {
            cachedEnvironment = environment;
        }

        final Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            sendCallback("error", orderId, "Unity activity not available");
            return;
        }

        // The environment is copied into a local before posting, so the launched activity gets the
        // value current at this call.
        final String envToUse = cachedEnvironment;
        activity.runOnUiThread(() -> {
            try {
                Intent intent = new Intent(activity, CashfreePaymentActivity.class);
                intent.putExtra(CashfreePaymentActivity.EXTRA_ORDER_ID, orderId);
                intent.putExtra(CashfreePaymentActivity.EXTRA_PAYMENT_SESSION_ID, paymentSessionId);
                intent.putExtra(CashfreePaymentActivity.EXTRA_ENVIRONMENT, envToUse);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            } catch (Exception e) {
                sendCallback("error", orderId, e.getMessage() != null ? e.getMessage() : "Failed to open payment screen");
            }
        });
    }

    static void sendCallback(String status, String orderId, String message) {
        // Results are dropped while no target is set, for example after a call that happens before
        // any startUPIPayment.
        if (callbackObject == null || callbackMethod == null) return;

        try {
            JSONObject json = new JSONObject();
            // All three keys are always present, with nulls written as empty strings.
            json.put("status", status == null ? "" : status);
            json.put("orderId", orderId == null ? "" : orderId);
            json.put("message", message == null ? "" : message);
            UnityPlayer.UnitySendMessage(callbackObject, callbackMethod, json.toString());
        } catch (Exception ignored) {
            // If building the JSON fails, a fixed error payload with the same keys is sent
            // instead.
            UnityPlayer.UnitySendMessage(
                callbackObject,
                callbackMethod,
                "{\"status\":\"error\",\"orderId\":\"" + orderId + "\",\"message\":\"callback serialization failed\"}"
            );
        }
    }
}
