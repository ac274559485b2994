// Stand-in for part of the Cashfree payment SDK (a billing service served by no registry).
package com.cashfree.pg.ui.api.upi.intent;

public class CFIntentTheme {
    private final String primaryTextColor;
    private final String backgroundColor;

    private CFIntentTheme(String primaryTextColor, String backgroundColor) {
        this.primaryTextColor = primaryTextColor;
        this.backgroundColor = backgroundColor;
    }

    public static class CFIntentThemeBuilder {
        private String primaryTextColor;
        private String backgroundColor;

        public CFIntentThemeBuilder setPrimaryTextColor(String primaryTextColor) {
            this.primaryTextColor = primaryTextColor;
            return this;
        }

        public CFIntentThemeBuilder setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public CFIntentTheme build() {
            return new CFIntentTheme(primaryTextColor, backgroundColor);
        }
    }
}
