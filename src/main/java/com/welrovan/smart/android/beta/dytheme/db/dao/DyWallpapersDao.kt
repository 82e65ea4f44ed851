/*
 * Stores wallpapers in dy_wallpapers, where disable = 1 hides a row from every query here. upsert
 * reads the stored row by id, keeps its synced flag and local creation time, then updates it or
 * inserts a new row with both local timestamps set to now. Listing queries order by
 * local_created_at, newest first. The two time queries read different columns: server updated_at
 * and local_updated_at, which upsert sets.
 */
package com.welrovan.smart.android.beta.dytheme.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity

@Dao
interface DyWallpapersDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertWallpaper(entity: DyWallpaperEntity)

    @Update
    suspend fun updateWallpaper(entity: DyWallpaperEntity)

    @Transaction
    suspend fun upsert(entity: DyWallpaperEntity) {
        // getWallpaperByID skips disabled rows, so a disabled wallpaper with this id is not found
        // here and the entity takes the insert branch, where REPLACE handles any conflict.
        val existingWallpaper = getWallpaperByID(entity.id)
        val currentTime = System.currentTimeMillis()

        if (existingWallpaper != null) {
            // A synced wallpaper stays synced; the incoming value can't reset it to 0.
            if (existingWallpaper.synced == 1) {
                entity.synced = 1
            }
            entity.localCreatedAt = existingWallpaper.localCreatedAt
            entity.localUpdatedAt = currentTime

            // Unlike theme upsert, no field is merged from the stored row except synced and the
            // local timestamps.
            updateWallpaper(entity)
        } else {
            entity.localCreatedAt = currentTime
            entity.localUpdatedAt = currentTime
            insertWallpaper(entity)
        }
    }

    @Query("SELECT * FROM dy_wallpapers WHERE disable = 0 ORDER BY local_created_at DESC")
    suspend fun getAllWallpapers(): List<DyWallpaperEntity>

    /**
     * Strictly newer than time; a row created exactly at time is left out.
     */
    @Query("SELECT * FROM dy_wallpapers WHERE disable = 0 AND local_created_at > :time ORDER BY local_created_at DESC")
    suspend fun getAllWallpapersFrom(time: Long): List<DyWallpaperEntity>

    @Query("SELECT * FROM dy_wallpapers WHERE creator = :creator AND disable = 0 ORDER BY local_created_at DESC")
    suspend fun getAllWallpapersByCreator(creator: String): List<DyWallpaperEntity>

    @Query("SELECT * FROM dy_wallpapers WHERE id = :id AND disable = 0")
    suspend fun getWallpaperByID(id: Int): DyWallpaperEntity?

    @Query("SELECT * FROM dy_wallpapers WHERE uuid = :uuid AND disable = 0")
    suspend fun getWallpaperByUUID(uuid: String): DyWallpaperEntity?

    @Query("SELECT * FROM dy_wallpapers WHERE uuid = :uuid AND disable = 0")
    suspend fun getWallpaper(uuid: String): DyWallpaperEntity?

    @Query("SELECT COUNT(*) FROM dy_wallpapers where disable = 0")
    suspend fun getWallpaperCount(): Int

    /**
     * Matches on the _id column with a String argument, unlike getWallpaperByID, which matches id.
     */
    @Query("SELECT * FROM dy_wallpapers WHERE _id = :id AND disable = 0")
    suspend fun getWallpaperId(id: String): DyWallpaperEntity?

    @Query("SELECT * FROM dy_wallpapers WHERE disable = 0 AND (uuid LIKE :query OR title LIKE :query OR creator LIKE :query)")
    suspend fun searchWallpapers(query: String): List<DyWallpaperEntity>

    /**
     * Reads the server-side updated_at; getLastWallpaperTime below reads the local time that
     * upsert writes.
     */
    @Query("SELECT MAX(updated_at) from dy_wallpapers WHERE disable = 0")
    suspend fun getLatestWallpaperTime(): Long

    @Query("SELECT MAX(local_updated_at) from dy_wallpapers WHERE disable = 0")
    suspend fun getLastWallpaperTime(): Long

    /**
     * After this, the row is hidden from every read here, including the lookup upsert uses.
     */
    @Query("UPDATE dy_wallpapers SET disable = 1 WHERE ID = :id")
    suspend fun updateDisable(id: Int)

    /**
     * Each creator appears once, and only creators of enabled wallpapers are listed.
     */
    @Query("SELECT DISTINCT creator FROM dy_wallpapers WHERE disable = 0")
    suspend fun getCreators(): List<String>
}
