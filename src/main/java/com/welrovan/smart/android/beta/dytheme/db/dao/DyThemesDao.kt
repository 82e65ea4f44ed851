/*
 * Stores themes in dyThemes, where status = 1 marks a theme as shown and updateDisable hides it by
 * setting status to 0. upsert is the write path: it reads the stored row by _id, merges local
 * fields from it into the incoming entity, then updates or inserts. The list queries return only
 * status 1 rows; lookups by id, uuid or package name and getCreators do not filter on status.
 */
package com.welrovan.smart.android.beta.dytheme.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity

@Dao
interface DyThemesDao {
    /**
     * With IGNORE, an insert that conflicts with a stored row is silently skipped.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertTheme(entity: DyThemeEntity)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateTheme(entity: DyThemeEntity)

    @Transaction
    suspend fun upsert(entity: DyThemeEntity) {
        // getThemeByID also finds disabled rows, so an existing theme always takes the update branch.
        val existingTheme = getThemeByID(entity.id)
        val currentTime = System.currentTimeMillis()

        if (existingTheme != null) {
            // Once a stored theme is synced, an incoming entity can't clear the flag; a 0 here
            // becomes 1.
            if (existingTheme.synced == 1) {
                entity.synced = 1
            }
            // localCreatedAt keeps the first insert time, while localUpdatedAt moves to now on
            // each upsert.
            entity.localCreatedAt = existingTheme.localCreatedAt
            entity.localUpdatedAt = currentTime
            // Empty incoming lists keep the stored ones.
            if (entity.tags.isEmpty()) {
                entity.tags = existingTheme.tags
            }
            if (entity.colors.isEmpty()) {
                entity.colors = existingTheme.colors
            }
            if (entity.categories.isEmpty()) {
                entity.categories = existingTheme.categories
            }
            if (entity.screens.isEmpty()) {
                entity.screens = existingTheme.screens
            }

            // upsert changes fields of the passed entity itself, so the caller's object holds the
            // merged values afterwards.
            updateTheme(entity)
        } else {
            entity.localCreatedAt = currentTime
            entity.localUpdatedAt = currentTime
            insertTheme(entity)
        }
    }

    /**
     * Newest server update comes first.
     */
    @Query("SELECT * from dyThemes WHERE status = 1 ORDER BY time DESC, downloads ASC")
    suspend fun getAllThemes(): List<DyThemeEntity>

    /**
     * Includes themes whose time equals the given value; within equal times, fewer downloads come
     * first.
     */
    @Query("SELECT * from dyThemes WHERE status = 1 AND time<= :time ORDER BY time DESC, downloads ASC")
    suspend fun getAllThemesFrom(time: Long): List<DyThemeEntity>

    /**
     * creator must match exactly, since = is used rather than LIKE.
     */
    @Query("SELECT * from dyThemes WHERE status = 1 AND creator=:creator ORDER BY time DESC, downloads ASC")
    suspend fun getAllThemesByCreator(creator: String): List<DyThemeEntity>

    @Query("SELECT * from dyThemes WHERE _id = :id")
    suspend fun getThemeByID(id: Int): DyThemeEntity?

    @Query("SELECT * from dyThemes WHERE uuid = :uuid")
    suspend fun getThemeByUUID(uuid: String): DyThemeEntity?

    @Query("SELECT * from dyThemes WHERE packageName = :pName")
    suspend fun getTheme(pName: String): DyThemeEntity?

    @Query("SELECT * from dyThemes WHERE status = 1 AND LOWER(name) LIKE '%' || LOWER(:query) || '%'")
    suspend fun searchThemes(query: String): List<DyThemeEntity>

    /**
     * Only synced rows count; with no synced row, MAX gives NULL, so the result is null.
     */
    @Query("SELECT MAX(time) from dyThemes WHERE synced = 1")
    suspend fun getLatestThemeTime(): Long?

    /**
     * A soft delete: the row stays, but the lists filter on status = 1.
     */
    @Query("UPDATE dyThemes SET status= 0 WHERE _id = :id")
    suspend fun updateDisable(id: Int)

    /**
     * Lists each creator once, including creators of disabled themes, since status is not checked.
     */
    @Query("SELECT DISTINCT(creator) from dyThemes")
    suspend fun getCreators(): List<String>

    /**
     * Ten random enabled themes, or fewer if fewer exist.
     */
    @Query("SELECT * from dyThemes WHERE status = 1 ORDER BY RANDOM() LIMIT 10")
    suspend fun getRandomThemes(): List<DyThemeEntity>
}
