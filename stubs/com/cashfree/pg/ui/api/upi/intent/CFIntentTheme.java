// Stand-in for part of the Cashfree payment SDK (a billing service served by no registry).
// The stand-in shows no payment screen, so the colours are not kept.
package com.cashfree.pg.ui.api.upi.intent;

public class CFIntentTheme {
    public static class CFIntentThemeBuilder {
        public CFIntentThemeBuilder setPrimaryTextColor(String primaryTextColor) {
            return this;
        }

        public CFIntentThemeBuilder setBackgroundColor(String backgroundColor) {
            return this;
        }

        public CFIntentTheme build() {
            return new CFIntentTheme();
        }
    }
}
