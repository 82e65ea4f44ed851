package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import android.content.SharedPreferences
import com.welrovan.smart.android.news.trends.TrendsApiFactory
import com.welrovan.smart.android.news.trends.UserLocInfo

/**
 * Passes straight through to TrendsApiFactory with the same context and preferences.
 */
suspend fun getUserLocalInfo(context: Context, pref: SharedPreferences): UserLocInfo {
    return TrendsApiFactory.getUserLocalInfo(context, pref)
}
