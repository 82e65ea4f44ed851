/*
 * Stand-in for the Taboola SDK (not served here; content ads are not rebuilt): the publisher the
 * feed belongs to.
 */
package com.taboola.android;

public class TBLPublisherInfo {

    public TBLPublisherInfo(String publisherName) {
    }
}
