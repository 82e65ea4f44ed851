/*
 * Keeps color rows in dy_colors, where each row is found by its server id together with a TagType.
 * upsert looks that pair up inside one transaction, then inserts a new row or updates the found
 * one. Reads, counts and deletes filter by type, except getAllColors. getTopColors gives the
 * most-used colors of one type, ranked by the count column that updateCount writes.
 */
package com.welrovan.smart.android.beta.dytheme.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyColorsEntity

@Dao
interface DyColorsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: DyColorsEntity)

    @Update
    suspend fun update(entity: DyColorsEntity)

    @Transaction
    suspend fun upsert(entity: DyColorsEntity) {
        // entity.id is compared with server_id; the result is the local id column of the matching
        // row, or null if there is none.
        val existingId: Int? = getIdByServerId(entity.id, entity.type)

        if (existingId == null) {
            insert(entity)
        } else {
            // Copying the found id into localId makes the update carry the existing row's id
            // rather than the incoming one.
            update(entity.copy(localId = existingId))
        }
    }

    @Query("SELECT COUNT(*) FROM dy_colors WHERE type=:tag")
    suspend fun getColorsCount(tag: TagType): Int

    @Query("SELECT id FROM dy_colors WHERE server_id = :id AND type =:type")
    suspend fun getIdByServerId(id: Int, type: TagType): Int?

    @Query("SELECT MAX(updated_at) from dy_colors WHERE type = :tag")
    suspend fun getLatestTimeColors(tag: TagType?): Long

    @Query("SELECT * FROM dy_colors WHERE type =:tag")
    suspend fun getColors(tag: TagType): List<DyColorsEntity>

    /**
     * server_id 0 is excluded, so an id of 0 in ids never yields a row.
     */
    @Query("SELECT * FROM dy_colors WHERE server_id IN (:ids) AND server_id != 0 AND type =:type")
    suspend fun getColorsList(ids: List<Int>, type: TagType): List<DyColorsEntity>

    @Query("SELECT * FROM dy_colors")
    suspend fun getAllColors(): List<DyColorsEntity>

    /**
     * Returns at most six rows, highest count first; rows with equal counts come in no defined
     * order.
     */
    @Query("SELECT * FROM dy_colors WHERE type = :tag ORDER BY count DESC LIMIT 6")
    suspend fun getTopColors(tag: TagType): List<DyColorsEntity>

    @Query("UPDATE dy_colors SET count = :count WHERE server_id = :id AND type = :type")
    suspend fun updateCount(id: Int, count: Int, type: TagType)

    @Query("SELECT count FROM dy_colors WHERE server_id = :id AND type = :type")
    suspend fun getCount(id: Int, type: TagType): Int

    @Query("Delete from dy_colors WHERE type = :type")
    suspend fun deleteAllByType(type: TagType)

    /**
     * The returned Int is the number of deleted rows, 0 if the pair was not stored.
     */
    @Query("Delete from dy_colors WHERE server_id = :id AND type = :type")
    suspend fun deleteById(id: Int, type: TagType): Int
}
