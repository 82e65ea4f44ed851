/*
 * Keeps tag rows in dy_tags, where each row is found by its server id together with a TagType.
 * upsert runs a lookup and then an insert or update as one transaction. Reads and counts filter by
 * type, except getAllTags. getTopTags ranks tags by the count column that updateCount sets.
 */
package com.welrovan.smart.android.beta.dytheme.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyTagsEntity

@Dao
interface DyTagsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTag(entity: DyTagsEntity)

    @Update
    suspend fun updateTag(entity: DyTagsEntity)

    @Transaction
    suspend fun upsert(entity: DyTagsEntity) {
        // Looks up entity.id in server_id within the same type; null sends the entity down the
        // insert path.
        val existingId: Int? = getTagIdByServerId(entity.id, entity.type)

        if (existingId == null) {
            insertTag(entity)
        } else {
            // The update carries the local id of the row found, so the stored row is overwritten
            // in place.
            updateTag(entity.copy(localId = existingId))
        }
    }

    @Query("SELECT COUNT(*) FROM dy_tags WHERE type=:tag")
    suspend fun getTagsCount(tag: TagType): Int

    @Query("SELECT id FROM dy_tags WHERE server_id = :id AND type =:type")
    suspend fun getTagIdByServerId(id: Int, type: TagType): Int?

    @Query("SELECT MAX(updated_at) from dy_tags WHERE type = :tag")
    suspend fun getLatestTimeTags(tag: TagType?): Long

    @Query("SELECT * FROM dy_tags WHERE type =:tag")
    suspend fun getTags(tag: TagType): List<DyTagsEntity>

    /**
     * Rows whose server_id is 0 are skipped even when 0 is listed in ids.
     */
    @Query("SELECT * FROM dy_tags WHERE server_id IN (:ids) AND server_id != 0 AND type =:type")
    suspend fun getTagsList(ids: List<Int>, type: TagType): List<DyTagsEntity>

    @Query("SELECT * FROM dy_tags")
    suspend fun getAllTags(): List<DyTagsEntity>

    /**
     * At most six tags of the given type, by descending count; ties have no set order.
     */
    @Query("SELECT * FROM dy_tags WHERE type = :tag ORDER BY count DESC LIMIT 6 ")
    suspend fun getTopTags(tag: TagType): List<DyTagsEntity>

    @Query("UPDATE dy_tags SET count = :count WHERE server_id = :id AND type = :type")
    suspend fun updateCount(id: Int, count: Int, type: TagType)

    @Query("SELECT count FROM dy_tags WHERE server_id = :id AND type = :type")
    suspend fun getCount(id: Int, type: TagType): Int

    /**
     * Removes only rows matching both server id and type, and returns how many were removed.
     */
    @Query("Delete from dy_tags WHERE server_id = :id AND type = :type")
    suspend fun deleteAllById(id: Int, type: TagType): Int
}
