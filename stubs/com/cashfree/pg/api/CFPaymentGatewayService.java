// Stand-in for part of the Cashfree payment SDK (a billing service served by no registry).
// It answers unpaid: every payment is reported, a moment later on the main thread, as not completed.
package com.cashfree.pg.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.exception.CFException;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.ui.api.upi.intent.CFUPIIntentCheckoutPayment;

public class CFPaymentGatewayService {
    private static final CFPaymentGatewayService INSTANCE = new CFPaymentGatewayService();

    private CFCheckoutResponseCallback callback;

    public static CFPaymentGatewayService getInstance() {
        return INSTANCE;
    }

    public void setCheckoutCallback(CFCheckoutResponseCallback callback) throws CFException {
        this.callback = callback;
    }

    /**
     * The activity argument is ignored here, while the Cashfree SDK uses it to open the UPI
     * payment flow.
     */
    public void doPayment(Activity activity, CFUPIIntentCheckoutPayment payment) {
        final CFCheckoutResponseCallback target = callback;
        final String orderId = payment.getSession().getOrderId();
        new Handler(Looper.getMainLooper()).post(() ->
            target.onPaymentFailure(new CFErrorResponse("Payment was not completed"), orderId));
    }
}
