/*
 * Declares the store's Room database of five entity tables and hands out one shared instance.
 * getDatabase builds it at most once per process, using double-checked locking over the volatile
 * instance. The DAO getters come from the implementation class that Room loads.
 */
package com.welrovan.smart.android.beta.dytheme.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.welrovan.smart.android.beta.dytheme.db.dao.DyCategoriesDao
import com.welrovan.smart.android.beta.dytheme.db.dao.DyColorsDao
import com.welrovan.smart.android.beta.dytheme.db.dao.DyTagsDao
import com.welrovan.smart.android.beta.dytheme.db.dao.DyThemesDao
import com.welrovan.smart.android.beta.dytheme.db.dao.DyWallpapersDao
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyColorsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyTagsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity

/**
 * The theme store's local cache. Room finds DyThemesDatabase_Impl (written by hand, no annotation
 * processing) next to this class; it creates the tables and hands out the DAO implementations.
 */
@Database(
    entities = [DyThemeEntity::class, DyWallpaperEntity::class, DyCategoryEntity::class, DyTagsEntity::class, DyColorsEntity::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(DyConverters::class)
abstract class DyThemesDatabase : RoomDatabase() {
    abstract fun dyThemesDao(): DyThemesDao
    abstract fun dyWallpapersDao(): DyWallpapersDao
    abstract fun dyCategoriesDao(): DyCategoriesDao
    abstract fun dyTagsDao(): DyTagsDao
    abstract fun dyColorsDao(): DyColorsDao

    companion object {
        @Volatile
        private var instance: DyThemesDatabase? = null

        /**
         * The application context keeps the database from holding on to an activity. A second
         * caller that waits on the lock finds the instance already set and builds nothing.
         */
        fun getDatabase(context: Context): DyThemesDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, DyThemesDatabase::class.java, "dy_themes.db")
                .fallbackToDestructiveMigration()
                .build().also { instance = it }
        }
    }
}
