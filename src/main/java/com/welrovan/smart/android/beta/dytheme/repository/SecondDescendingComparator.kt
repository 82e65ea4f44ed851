/*
 * Orders pairs by their Int second value, largest first, nulls last.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import kotlin.Pair

class SecondDescendingComparator : Comparator<Pair<*, Int?>> {
    override fun compare(a: Pair<*, Int?>, b: Pair<*, Int?>) = compareValues(b.second, a.second)
}
