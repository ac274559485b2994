// Stand-in for part of the Cashfree payment SDK (a billing service served by no registry).
package com.cashfree.pg.ui.api.upi.intent;

import com.cashfree.pg.core.api.CFSession;

public class CFUPIIntentCheckoutPayment {
    private final CFSession session;
    private final CFUPIIntentCheckout cfUPIIntentCheckout;
    private final CFIntentTheme cfIntentTheme;

    private CFUPIIntentCheckoutPayment(CFSession session, CFUPIIntentCheckout checkout, CFIntentTheme theme) {
        this.session = session;
        this.cfUPIIntentCheckout = checkout;
        this.cfIntentTheme = theme;
    }

    public CFSession getSession() {
        return session;
    }

    public static class CFUPIIntentPaymentBuilder {
        private CFSession session;
        private CFUPIIntentCheckout cfUPIIntentCheckout;
        private CFIntentTheme cfIntentTheme;

        public CFUPIIntentPaymentBuilder setSession(CFSession session) {
            this.session = session;
            return this;
        }

        public CFUPIIntentPaymentBuilder setCfUPIIntentCheckout(CFUPIIntentCheckout cfUPIIntentCheckout) {
            this.cfUPIIntentCheckout = cfUPIIntentCheckout;
            return this;
        }

        public CFUPIIntentPaymentBuilder setCfIntentTheme(CFIntentTheme cfIntentTheme) {
            this.cfIntentTheme = cfIntentTheme;
            return this;
        }

        public CFUPIIntentCheckoutPayment build() {
            return new CFUPIIntentCheckoutPayment(session, cfUPIIntentCheckout, cfIntentTheme);
        }
    }
}
