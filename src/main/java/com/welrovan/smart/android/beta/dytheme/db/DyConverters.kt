/*
 * Room type converters that turn lists of strings and of ints into JSON array text and back again.
 */
package com.welrovan.smart.android.beta.dytheme.db

import androidx.room.TypeConverter
import org.json.JSONArray

/** Stores the entities' list fields as JSON array text. */
class DyConverters {
    @TypeConverter
    fun saveList(list: List<String>): String? = JSONArray(list).toString()

    /**
     * A null column reads back as an empty list rather than null.
     */
    @TypeConverter
    fun restoreList(value: String?): List<String> =
        JSONArray(value ?: "[]").let { array -> List(array.length()) { array.getString(it) } }

    @TypeConverter
    fun saveIntList(list: List<Int>): String? = JSONArray(list).toString()

    @TypeConverter
    fun restoreIntList(value: String?): List<Int> =
        JSONArray(value ?: "[]").let { array -> List(array.length()) { array.getInt(it) } }
}
