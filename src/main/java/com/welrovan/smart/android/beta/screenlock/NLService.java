package com.welrovan.smart.android.beta.screenlock;

/**
 * The notification listener service the system binds once notification access is granted.
 */
public class NLService extends BaseNLService {
}
