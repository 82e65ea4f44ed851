package com.welrovan.smart.android.beta.dytheme.vm

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyThemeRepository
import kotlinx.coroutines.launch

/** A detail screen's item, looked up by its id, uuid or package: from the server, else as stored. */
abstract class DyDetailVM<T> : ViewModel() {
    val item = MutableLiveData<T?>()

    protected abstract suspend fun load(context: Context, id: String, source: String): T?

    /** Loads the item into [item]; [onError] runs when it can't be found. */
    fun init(context: Context, id: String, source: String?, onError: () -> Unit) {
        viewModelScope.launch {
            val model = load(context, id, source ?: "")
            if (model == null) onError() else item.value = model
        }
    }
}

/** A theme with its tags. */
class DyThemeDetailVM : DyDetailVM<DyThemeEntity>() {
    override suspend fun load(context: Context, id: String, source: String): DyThemeEntity? {
        val repository = DyThemeRepository.getInstance()
        return repository.getItem(context, id, source)?.apply {
            tagsList = repository.database.dyTagsDao().getTagsList(tags, TagType.Theme)
        }
    }
}
