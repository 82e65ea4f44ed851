/*
 * Stand-in for the Taboola SDK (com.taboola:android-sdk is not served here; content ads are not
 * rebuilt): pages build feed units that fetch nothing from the network.
 */
package com.taboola.android;

public final class Taboola {

    public static void init(TBLPublisherInfo info) {
    }

    public static TBLClassicPage getClassicPage(String pageUrl, String pageType) {
        return new TBLClassicPage(pageUrl, pageType);
    }
}
