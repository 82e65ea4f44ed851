/*
 * Ties DyViewModelX's shared section logic to the single theme repository, keying each theme by
 * its numeric server id.
 */
package com.welrovan.smart.android.beta.dytheme.vm

import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyThemeRepository

/** The themes tab's sections. */
class DyThemeVM : DyViewModelX<DyThemeEntity>(DyThemeRepository.getInstance()) {
    override fun getId(item: DyThemeEntity) = item.id
}
