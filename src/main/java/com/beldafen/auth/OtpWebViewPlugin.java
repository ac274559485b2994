/*
 * Connects Unity script calls to the OTP login screen and returns its result as a JSON string
 * through UnityPlayer.UnitySendMessage. openOtpWidget validates its input and then starts
 * OtpWebViewActivity on the UI thread. It puts the Unity callback object and method names into the
 * intent instead of into static fields. deliverCallback later reads them back from that intent.
 * Every result, including early validation errors, uses the same four keys: status, token,
 * referral and message.
 */
package com.beldafen.auth;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class OtpWebViewPlugin {
    public static void openOtpWidget(
            final String widgetUrl,
            final String callbackObject,
            final String callbackMethod) {
        // Without a current Unity activity there is nothing to start the screen from, so the error
        // is reported at once.
        final Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            sendCallback(callbackObject, callbackMethod, "error", null, null, "Unity activity not available");
            return;
        }
        if (widgetUrl == null || widgetUrl.isEmpty()) {
            sendCallback(callbackObject, callbackMethod, "error", null, null, "Missing widget URL");
            return;
        }

        // The launch runs on the activity's UI thread. A failure there is reported through the
        // same callback, using the exception message when one exists.
        activity.runOnUiThread(() -> {
            try {
                Intent intent = new Intent(activity, OtpWebViewActivity.class);
                intent.putExtra(OtpWebViewActivity.EXTRA_WIDGET_URL, widgetUrl);
                intent.putExtra(OtpWebViewActivity.EXTRA_CALLBACK_OBJECT, callbackObject);
                intent.putExtra(OtpWebViewActivity.EXTRA_CALLBACK_METHOD, callbackMethod);
                // With this flag, no new instance is created if an OtpWebViewActivity is already
                // on top of the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            } catch (Exception e) {
                sendCallback(
                    callbackObject,
                    callbackMethod,
                    "error",
                    null,
                    null,
                    e.getMessage() != null ? e.getMessage() : "Failed to open OTP screen"
                );
            }
        });
    }

    static void deliverCallback(Intent intent, String status, String token, String referral, String error) {
        // A null intent produces no callback at all.
        if (intent == null) return;
        sendCallback(
            intent.getStringExtra(OtpWebViewActivity.EXTRA_CALLBACK_OBJECT),
            intent.getStringExtra(OtpWebViewActivity.EXTRA_CALLBACK_METHOD),
            status,
            token,
            referral,
            error
        );
    }

    private static void sendCallback(
            String callbackObject,
            String callbackMethod,
            String status,
            String token,
            String referral,
            String error) {
        // Without both names there is no Unity target, so the result is dropped without notice.
        if (callbackObject == null || callbackMethod == null) return;

        try {
            JSONObject json = new JSONObject();
            // Nulls become empty strings so every key is present; for example, an error result
            // carries token "" and referral "" along with the message text.
            json.put("status", status == null ? "" : status);
            json.put("token", token == null ? "" : token);
            json.put("referral", referral == null ? "" : referral);
            json.put("message", error == null ? "" : error);
            UnityPlayer.UnitySendMessage(callbackObject, callbackMethod, json.toString());
        } catch (Exception ignored) {
            UnityPlayer.UnitySendMessage(
                callbackObject,
                callbackMethod,
                "{\"status\":\"error\",\"token\":\"\",\"referral\":\"\",\"message\":\"callback serialization failed\"}"
            );
        }
    }
}
