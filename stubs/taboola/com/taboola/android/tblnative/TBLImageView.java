/*
 * Stand-in for the Taboola SDK (not served here; content ads are not rebuilt): the thumbnail view
 * of a native item.
 */
package com.taboola.android.tblnative;

import android.content.Context;
import android.widget.ImageView;

public class TBLImageView extends ImageView {

    public TBLImageView(Context context) {
        super(context);
    }
}
