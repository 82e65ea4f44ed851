package com.welrovan.smart.android.beta.dytheme.model

import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyColorsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.utils.toDyTheme
import com.welrovan.smart.android.beta.dytheme.utils.toTime
import org.json.JSONException
import org.json.JSONObject

/** One entry of the server's trending strip, with the theme it stands for when the server names one. */
data class TrendingItem(
    val id: Int,
    val name: String,
    val thumb: String,
    val colorsList: List<DyColorsEntity>,
    val theme: DyThemeEntity?
) {
    companion object {
        @Throws(JSONException::class)
        fun fromJSON(json: JSONObject, type: TagType): TrendingItem {
            val colors = json.optJSONArray("colors")
            return TrendingItem(
                json.getInt("id"),
                json.getString("name"),
                json.getString("thumb"),
                List(colors?.length() ?: 0) { i ->
                    colors!!.getJSONObject(i).let {
                        DyColorsEntity(id = it.getInt("id"), name = it.optString("name"), hexCode = it.getString("hexCode"), time = it.toTime(), type = type)
                    }
                },
                json.optJSONObject("theme")?.toDyTheme(0)
            )
        }
    }
}
