package com.welrovan.smart.android.beta.dytheme.db

/** State shown by the plan card. */
enum class TrialMode { None, Active, Subscribed, AlreadyActive, Expired }
