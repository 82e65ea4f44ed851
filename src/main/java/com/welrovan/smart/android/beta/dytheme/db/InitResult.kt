package com.welrovan.smart.android.beta.dytheme.db

/** Outcome of ApiService.init. */
enum class InitResult { SUCCESS, FAILED, FAILED_NO_TOKEN, FAILED_NO_NETWORK, ATTEMPT_FAILED }
