/*
 * Stand-in for the Pangle ads SDK (not served here; ads are not rebuilt): the SDK's settings.
 */
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig {

    private PAGConfig() {
    }

    /** -1 unknown, 0 no consent, 1 consent. */
    public static void setGDPRConsent(int consent) {
    }

    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder appIcon(int iconRes) {
            return this;
        }

        public Builder debugLog(boolean debug) {
            return this;
        }

        public Builder supportMultiProcess(boolean multiProcess) {
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig();
        }
    }
}
