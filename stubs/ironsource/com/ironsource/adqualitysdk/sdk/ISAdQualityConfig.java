/*
 * Stand-in for the ironSource Ad Quality SDK (not served here; ads are not rebuilt): its settings.
 */
package com.ironsource.adqualitysdk.sdk;

public class ISAdQualityConfig {

    private ISAdQualityConfig() {
    }

    public static class Builder {
        public ISAdQualityConfig build() {
            return new ISAdQualityConfig();
        }
    }
}
