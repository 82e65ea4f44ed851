package com.welrovan.smart.android.beta.weather

import android.app.AlertDialog
import android.content.Context
import android.widget.ProgressBar

/** A dialog builder with a spinning progress indicator beside its message. */
class ProgressDialog(context: Context) : AlertDialog.Builder(context) {
    init {
        setView(ProgressBar(context))
    }
}
