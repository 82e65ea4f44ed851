/*
 * Stand-in for the Taboola SDK (not served here; content ads are not rebuilt): a text view of a
 * native item.
 */
package com.taboola.android.tblnative;

import android.content.Context;
import android.widget.TextView;

public class TBLTextView extends TextView {

    public TBLTextView(Context context) {
        super(context);
    }
}
