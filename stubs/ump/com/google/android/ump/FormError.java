/*
 * Stand-in for Google's User Messaging Platform (not served here; consent is not rebuilt): an error
 * of a consent update or form (none occurs here).
 */
package com.google.android.ump;

public class FormError {

    private FormError() {
    }
}
