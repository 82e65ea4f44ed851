/*
 * Loads random stored themes on a background thread and returns them to a listener on the main
 * thread. loadRandomThemes runs loadThemes on the IO dispatcher, then switches to Main to call the
 * listener.
 */
package com.welrovan.smart.android.beta.dytheme.repository

import android.content.Context
import com.welrovan.smart.android.beta.dytheme.db.DyThemesDatabase
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object DyLocalThemeRepository {

    // listener
    interface ILocalListener{
        /**
         * The parameter is nullable, but loadRandomThemes always passes a non-null list, which may
         * be empty.
         */
        fun onLoaded(items: List<DyThemeEntity>?)
    }

    // load random theme
    fun loadRandomThemes(context: Context, callback: ILocalListener){
        // GlobalScope ties this work to no lifecycle, so it keeps running and calls back even
        // after the caller has gone away.
        GlobalScope.launch {
            //load local theme
            val items = withContext(Dispatchers.IO){
                loadThemes(context)
            }
            // callback
            withContext(Dispatchers.Main){
                callback.onLoaded(items)
            }
        }
    }

    private suspend fun loadThemes(context: Context): List<DyThemeEntity> {
        return try {
            val db = DyThemesDatabase.getDatabase(context).dyThemesDao()
            val themes = db.getRandomThemes()
            val result = ArrayList<DyThemeEntity>()
            val iterator: Iterator<DyThemeEntity> = themes.iterator()
            while (iterator.hasNext()) {
                val theme: DyThemeEntity = iterator.next()
                val packageName = theme.packageName
                // Keeps only themes whose package is not marked as downloaded; for example, three
                // random themes with one downloaded yield two.
                if (!DyLocalPrefRepository.isDownloadedTheme(context, packageName)) {
                    result.add(theme)
                }
            }
            result
        } catch (e: Exception) {
            // any failure while reading themes yields an empty list
            emptyList()
        }
    }


}
