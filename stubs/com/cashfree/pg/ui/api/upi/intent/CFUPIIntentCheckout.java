// Stand-in for part of the Cashfree payment SDK (a billing service served by no registry).
package com.cashfree.pg.ui.api.upi.intent;

public class CFUPIIntentCheckout {
    public static class CFUPIIntentBuilder {
        public CFUPIIntentCheckout build() {
            return new CFUPIIntentCheckout();
        }
    }
}
