/*
 * The two display unit systems; UnitsUtils picks METRIC when the saved metric choice is on.
 */
package com.welrovan.smart.android.beta.weather.util

enum class Units {
    METRIC,
    IMPERIAL
}
