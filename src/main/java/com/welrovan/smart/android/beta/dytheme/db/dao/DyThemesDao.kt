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
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTheme(entity: DyThemeEntity)

    @Update
    suspend fun updateTheme(entity: DyThemeEntity)

    @Transaction
    suspend fun upsert(entity: DyThemeEntity) {
        // getThemeByID skips disabled rows, so a disabled theme with this id takes the insert
        // branch; REPLACE then overwrites that row.
        val existingTheme = getThemeByID(entity.id)
        // One timestamp is used for both fields, so a new row has equal local created and updated
        // times.
        val currentTime = System.currentTimeMillis()

        if (existingTheme != null) {
            // synced only moves from 0 to 1 here: a stored 1 survives an incoming 0.
            if (existingTheme.synced == 1) {
                entity.synced = 1
            }
            // localCreatedAt keeps the first-insert time; only localUpdatedAt moves to now.
            entity.localCreatedAt = existingTheme.localCreatedAt
            entity.localUpdatedAt = currentTime
            // These add to mutable copies; the entity's own lists are left unchanged.
            if (entity.tags.isEmpty()) {
                entity.tags.toMutableList().addAll(existingTheme.tags)
            }
            if (entity.colors.isEmpty()) {
                entity.colors.toMutableList().addAll(existingTheme.colors)
            }
            if (entity.categories.isEmpty()) {
                entity.categories.toMutableList().addAll(existingTheme.categories)
            }
            if (entity.screens.isEmpty()) {
                entity.screens.toMutableList().addAll(existingTheme.screens)
            }

            updateTheme(entity)
        } else {
            entity.localCreatedAt = currentTime
            entity.localUpdatedAt = currentTime
            insertTheme(entity)
        }
    }

    /**
     * Newest local insert comes first.
     */
    @Query("SELECT * FROM dy_themes WHERE disable = 0 ORDER BY local_created_at DESC")
    suspend fun getAllThemes(): List<DyThemeEntity>

    @Query("SELECT * FROM dy_themes WHERE disable = 0 AND local_created_at > :time ORDER BY local_created_at DESC")
    suspend fun getAllThemesFrom(time: Long): List<DyThemeEntity>

    /**
     * Ascending by local creation time, unlike the other theme lists.
     */
    @Query("SELECT * FROM dy_themes WHERE creator = :creator AND disable = 0 ORDER BY local_created_at")
    suspend fun getAllThemesByCreator(creator: String): List<DyThemeEntity>

    @Query("SELECT * FROM dy_themes WHERE id = :id AND disable = 0")
    suspend fun getThemeByID(id: Int): DyThemeEntity?

    @Query("SELECT * FROM dy_themes WHERE uuid = :uuid AND disable = 0")
    suspend fun getThemeByUUID(uuid: String): DyThemeEntity?

    @Query("SELECT * FROM dy_themes WHERE p_name = :pName AND disable = 0")
    suspend fun getTheme(pName: String): DyThemeEntity?

    @Query("SELECT * FROM dy_themes WHERE disable = 0 AND (uuid LIKE :query OR title LIKE :query OR creator LIKE :query)")
    suspend fun searchThemes(query: String): List<DyThemeEntity>

    @Query("SELECT MAX(local_updated_at) from dy_themes WHERE disable = 0")
    suspend fun getLatestThemeTime(): Long

    /**
     * A soft delete: the row stays, but every read here filters on disable = 0.
     */
    @Query("UPDATE dy_themes SET disable = 1 WHERE ID = :id")
    suspend fun updateDisable(id: Int)

    @Query("SELECT DISTINCT creator FROM dy_themes WHERE disable = 0")
    suspend fun getCreators(): List<String>

    /**
     * Four random enabled themes, or fewer if fewer exist.
     */
    @Query("SELECT * FROM dy_themes WHERE disable = 0 ORDER BY RANDOM() LIMIT 4")
    suspend fun getRandomThemes(): List<DyThemeEntity>
}
