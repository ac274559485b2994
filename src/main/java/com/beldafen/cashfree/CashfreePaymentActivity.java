/*
 * Runs a Cashfree UPI intent checkout for one order inside an otherwise blank activity, and
 * reports the outcome to Unity through CashfreeUnityPlugin.sendCallback. onCreate reads the order
 * ID, payment session ID and environment from the intent, then registers this activity as the
 * SDK's checkout callback. The payment itself starts only after the window gains focus or resumes,
 * and flags make sure it starts at most once. The SDK answers through onPaymentVerify or
 * onPaymentFailure. If the activity is destroyed after the payment UI was reached without any
 * result, a cancelled result is sent instead.
 */
package com.beldafen.cashfree;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cashfree.pg.api.CFPaymentGatewayService;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.exception.CFException;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.ui.api.upi.intent.CFIntentTheme;
import com.cashfree.pg.ui.api.upi.intent.CFUPIIntentCheckout;
import com.cashfree.pg.ui.api.upi.intent.CFUPIIntentCheckoutPayment;

import java.util.ArrayList;
import java.util.List;

public class CashfreePaymentActivity extends AppCompatActivity implements CFCheckoutResponseCallback {

    public static final String EXTRA_ORDER_ID = "orderId";
    public static final String EXTRA_PAYMENT_SESSION_ID = "paymentSessionId";
    public static final String EXTRA_ENVIRONMENT = "environment";

    private static final String TAG = "CashfreePayment";
    /**
     * Each package name is checked against the PackageManager; the ones found are only written to
     * the log.
     */
    private static final String[] UPI_APP_PACKAGES = new String[] {
        "com.phonepe.app",                 // PhonePe
        "com.google.android.apps.nbu.paisa.user", // Google Pay
        "net.one97.paytm",                 // Paytm
        "in.org.npci.upiapp",              // BHIM / NPCI
        "com.dreamplug.androidapp",        // CRED
        "in.amazon.mShop.android.shopping",// Amazon Pay
        "com.whatsapp"                     // WhatsApp
    };

    private String orderId;
    private String paymentSessionId;
    private String environment;
    /**
     * callbackSent limits the activity to one result. paymentStarted keeps a second trigger from
     * starting another checkout. paymentUiShown is set just before doPayment, and onDestroy uses
     * it to tell a closed payment screen apart from an early exit.
     */
    private boolean callbackSent = false;
    private boolean paymentStarted = false;
    private boolean paymentUiShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
        paymentSessionId = getIntent().getStringExtra(EXTRA_PAYMENT_SESSION_ID);
        environment = getIntent().getStringExtra(EXTRA_ENVIRONMENT);

        // Empty strings count as missing. The environment extra is not checked here, and a null
        // value later falls back to sandbox.
        if (orderId == null || orderId.isEmpty() ||
            paymentSessionId == null || paymentSessionId.isEmpty()) {
            finishWithCallback("error", orderId, "Missing orderId or paymentSessionId");
            return;
        }

        // An empty View gives the activity a content view; nothing else is drawn here.
        setContentView(new View(this));

        try {
            // The callback must be registered before doPayment so that onPaymentVerify and
            // onPaymentFailure reach this activity. On failure, callbackSent becomes true, which
            // makes any later start attempt return early.
            CFPaymentGatewayService.getInstance().setCheckoutCallback(this);
        } catch (CFException e) {
            Log.e(TAG, "Failed to set checkout callback", e);
            finishWithCallback("error", orderId, safeMessage(e));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Both focus gain and onResume try to start the payment, and whichever comes first wins;
        // the flags in startUpiPaymentSafely turn the other attempt into a no-op.
        if (hasFocus) {
            startUpiPaymentSafely();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting moves the start to a later pass of the main looper instead of running it inside
        // onResume.
        getWindow().getDecorView().post(this::startUpiPaymentSafely);
    }

    private void startUpiPaymentSafely() {
        // isFinishing covers the case where onCreate has already called finish after an error.
        if (paymentStarted || callbackSent || isFinishing()) return;
        paymentStarted = true;
        Log.i(TAG, "Starting Cashfree UPI payment. order=" + orderId + " env=" + environment);
        startUpiPayment(orderId, paymentSessionId, environment);
    }

    private void startUpiPayment(String orderId, String paymentSessionId, String environmentName) {
        try {
            // Only the text production, in any letter case, selects live mode. Null, empty or any
            // other value, such as live, selects sandbox.
            CFSession.Environment cfEnvironment = "production".equalsIgnoreCase(environmentName)
                ? CFSession.Environment.PRODUCTION
                : CFSession.Environment.SANDBOX;

            CFSession session = new CFSession.CFSessionBuilder()
                .setEnvironment(cfEnvironment)
                .setPaymentSessionID(paymentSessionId)
                .setOrderId(orderId)
                .build();

            CFIntentTheme theme = new CFIntentTheme.CFIntentThemeBuilder()
                .setPrimaryTextColor("#000000")
                .setBackgroundColor("#FFFFFF")
                .build();

            CFUPIIntentCheckout upiCheckout = buildUpiIntentCheckout();

            CFUPIIntentCheckoutPayment payment = new CFUPIIntentCheckoutPayment.CFUPIIntentPaymentBuilder()
                .setSession(session)
                .setCfUPIIntentCheckout(upiCheckout)
                .setCfIntentTheme(theme)
                .build();

            // This is set before doPayment, so an exception from doPayment still counts as shown.
            // That path sends an error first, and callbackSent then stops onDestroy from adding a
            // cancelled result.
            paymentUiShown = true;
            CFPaymentGatewayService.getInstance().doPayment(this, payment);
        } catch (CFException e) {
            Log.e(TAG, "Failed to start UPI payment", e);
            finishWithCallback("error", orderId, safeMessage(e));
        } catch (Exception e) {
            Log.e(TAG, "Unexpected payment error", e);
            finishWithCallback("error", orderId, safeMessage(e));
        }
    }

    private CFUPIIntentCheckout buildUpiIntentCheckout() throws CFException {
        List<String> packages = getInstalledUpiPackages();
        Log.i(TAG, "Installed UPI apps detected: " + packages);

        return new CFUPIIntentCheckout.CFUPIIntentBuilder().build();
    }

    private List<String> getInstalledUpiPackages() {
        PackageManager packageManager = getPackageManager();
        List<String> installed = new ArrayList<>();
        // getPackageInfo throws NameNotFoundException for an app that is not installed, so only
        // installed names get added.
        for (String packageName : UPI_APP_PACKAGES) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                installed.add(packageName);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return installed;
    }

    @Override
    public void onPaymentVerify(String orderId) {
        // Sent as status verify with a fixed message, using the order ID the SDK supplies rather
        // than the field.
        finishWithCallback("verify", orderId, "Payment submitted");
    }

    @Override
    public void onPaymentFailure(CFErrorResponse errorResponse, String orderId) {
        // A null error response falls back to a generic message.
        String message = errorResponse != null ? errorResponse.getMessage() : "Payment failed";
        finishWithCallback("failure", orderId, message);
    }

    private void finishWithCallback(String status, String orderId, String message) {
        // The callback goes out at most once, but finish is still requested on later calls, so
        // every path closes the activity unless it is already finishing.
        if (!callbackSent) {
            callbackSent = true;
            CashfreeUnityPlugin.sendCallback(status, orderId, message);
        }
        if (!isFinishing()) finish();
    }

    @Override
    protected void onDestroy() {
        // A destroy with no result after the payment UI was reached is reported as cancelled; a
        // destroy before that point sends nothing.
        if (!callbackSent && paymentUiShown) {
            finishWithCallback("cancelled", orderId, "Payment screen closed");
        }
        super.onDestroy();
    }

    private static String safeMessage(Exception e) {
        // Falls back to the exception's simple class name when the message is null or empty, so a
        // bare IllegalStateException yields "IllegalStateException".
        if (e == null || e.getMessage() == null || e.getMessage().isEmpty()) {
            return e != null ? e.getClass().getSimpleName() : "Unknown error";
        }
        return e.getMessage();
    }
}
