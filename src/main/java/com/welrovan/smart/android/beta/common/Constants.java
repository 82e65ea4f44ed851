package com.welrovan.smart.android.beta.common;

/**
 * Shared constants of the app's screens (WeatherActivity implements it); it holds none of its own yet.
 */
public interface Constants {
}
