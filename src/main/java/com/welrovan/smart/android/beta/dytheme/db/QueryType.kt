package com.welrovan.smart.android.beta.dytheme.db

/** What a filtered list is keyed by. */
enum class QueryType { CATEGORY, COLOR, TAG, AUTHOR }
