/*
 * Stand-in for the Vungle (Liftoff) ads SDK (not served here; ads are not rebuilt): an error with
 * its message.
 */
package com.vungle.ads;

public class VungleError extends Exception {

    public VungleError(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
