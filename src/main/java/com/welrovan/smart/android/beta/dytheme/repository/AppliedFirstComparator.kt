package com.welrovan.smart.android.beta.dytheme.repository

import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity

// Sorts the currently applied theme to the front
class AppliedFirstComparator(private val applied: String) : Comparator<DyThemeEntity> {
    /**
     * Only the applied theme moves first; every other pair compares equal.
     */
    override fun compare(a: DyThemeEntity, b: DyThemeEntity) = compareValues(b.packageName == applied, a.packageName == applied)
}
