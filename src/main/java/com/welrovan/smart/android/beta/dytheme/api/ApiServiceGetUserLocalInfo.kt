package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import android.content.SharedPreferences
import com.welrovan.smart.android.news.trends.TrendsApiFactory
import com.welrovan.smart.android.news.trends.UserLocInfo

/**
 * The blocking location lookup: passes straight through to TrendsApiFactory with the same context
 * and preferences.
 */
fun SharedPreferences.getUserLocalInfoBlock(context: Context): UserLocInfo? {
    return TrendsApiFactory.getUserLocalInfo(context, this)
}
