/*
 * Passes country-code loading to TrendsApiFactory.loadInfosInBg; the ApiService receiver is not
 * used.
 */
package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.news.trends.TrendsApiFactory

suspend fun ApiService.loadCountryCode(context: Context): String {
    return TrendsApiFactory.loadInfosInBg(context)
}
