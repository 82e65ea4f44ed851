/*
 * Keeps category rows in dy_categories, where each row is found by its server id together with a
 * TagType. upsert is the write path: it looks that pair up and then either inserts or updates,
 * inside one transaction so the lookup and the write happen together. Counts, reads, count updates
 * and deletes all filter by type too; only getAllCategories returns rows of every type.
 */
package com.welrovan.smart.android.beta.dytheme.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity

@Dao
interface DyCategoriesDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCategory(entity: DyCategoryEntity)

    @Update
    suspend fun updateCategory(entity: DyCategoryEntity)

    @Transaction
    suspend fun upsert(entity: DyCategoryEntity) {
        // entity.id is matched against the server_id column, and the value returned is the row's
        // own id column, not the server id.
        val existingId: Int? = getCategoryIdByServerId(entity.id, entity.type)

        if (existingId == null) {
            insertCategory(entity)
        } else {
            // The found row id is copied into localId so the update carries the existing row's id.
            // For example, server id 42 already stored as row 7 is written back with localId 7.
            updateCategory(entity.copy(localId = existingId))
        }
    }

    @Query("SELECT COUNT(*) FROM dy_categories WHERE type=:tag")
    suspend fun getCategoriesCount(tag: TagType): Int

    @Query("SELECT id FROM dy_categories WHERE server_id = :id AND type =:type")
    suspend fun getCategoryIdByServerId(id: Int, type: TagType): Int?

    @Query("SELECT MAX(updated_at) from dy_categories WHERE type = :tag")
    suspend fun getLatestTimeCategory(tag: TagType?): Long

    @Query("SELECT * FROM dy_categories WHERE type =:tag")
    suspend fun getCategories(tag: TagType): List<DyCategoryEntity>

    /**
     * Rows with server_id 0 are never returned, even when 0 is in ids.
     */
    @Query("SELECT * FROM dy_categories WHERE server_id IN (:ids) AND server_id != 0 AND type =:type")
    suspend fun getCategoriesList(ids: List<Int>, type: TagType): List<DyCategoryEntity>

    @Query("SELECT * FROM dy_categories")
    suspend fun getAllCategories(): List<DyCategoryEntity>

    /**
     * Sets count on every row matching both server id and type; if no row matches, nothing
     * changes.
     */
    @Query("UPDATE dy_categories SET count = :count WHERE server_id = :id AND type = :type")
    suspend fun updateCategoryCount(id: Int, count: Int, type: TagType)

    @Query("SELECT count FROM dy_categories WHERE server_id = :id AND type = :type")
    suspend fun getCount(id: Int, type: TagType): Int

    @Query("Delete from dy_categories WHERE type = :type")
    suspend fun deleteAllByType(type: TagType)

    /**
     * Returns how many rows were removed, which is 0 when no row matched.
     */
    @Query("Delete from dy_categories WHERE server_id = :id AND type = :type")
    suspend fun deleteById(id: Int, type: TagType): Int
}
