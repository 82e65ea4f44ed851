/*
 * Sorts pairs by their Int second component in descending order; passing o2 before o1 reverses
 * natural order.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import java.util.Comparator
import kotlin.comparisons.compareValues

class RelatedItemsComparator<T> : Comparator<Pair<*, Int>> {
    override fun compare(o1: Pair<*, Int>, o2: Pair<*, Int>): Int {
        return compareValues(o2.second, o1.second)
    }
}
