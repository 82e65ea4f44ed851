package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.toDyWallpaper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response

object ApiService {
    private var apiService: IApiService? = null

    suspend fun searchWallpaperQuery(context: Context, query: String, page: Int, retryCount:Int  = 0): Pair<List<DyWallpaperEntity>,Int> {
            var list = emptyList<DyWallpaperEntity>()
            var totalPages = 1
            if (!context.isNetworkAvailable()){
                return Pair(list,totalPages)
            }
            if(retryCount >= 2){
                logMessage("Retry attempts exceeded, Please try again")
                return Pair(list,totalPages)
            }
            val ds = apiService ?: run {
                val init = init(context)
                if (init == InitResult.SUCCESS) {
                    // A successful init uses one retry, so after init the search can run once more
                    // before the cap at 2 stops it.
                    return searchWallpaperQuery(context, query, page, retryCount+1)
                }
                return Pair(list,totalPages)
            }
            try {
                val response: Response<ResponseBody> = ds.searchWallpaper(query, page)

                // On 403, use up the retry budget so the next call stops
                if (response.code() == 403) {
                    return searchWallpaperQuery(context, query, page, retryCount+2)
                }
                if (!response.isSuccessful) {
                    val code = response.code()
                    val error = response.errorBody()?.string()
                    logMessage( "code:$code=> Response: $error")
                    return Pair(list,totalPages)
                }

                list = arrayListOf()
                // A missing body becomes "{}", which has no "wallpapers" array, so getJSONArray
                // throws and the catch returns an empty list.
                val body = response.body()?.string() ?: "{}"

                val object1 = JSONObject(body)
                totalPages = object1.optInt("totalPages", 1)

                val array = object1.getJSONArray("wallpapers")
                for (i in 0 until array.length()) {
                    // Entries that are not JSON objects are skipped.
                    array.optJSONObject(i)?.let { data ->
                        list.add(data.toDyWallpaper(0))
                    }
                }

                // Store each wallpaper and fetch its downloaded & liked status
                val dao = getDatabase(context).dyWallpapersDao()
                list.forEach { w ->
                    dao.upsert(w)
                    w.downloaded = DyLocalPrefRepository.isDownloadedWallpaper(context, w.uuid)
                    w.liked = DyLocalPrefRepository.isLiked(context, TagType.Wallpaper, w.id)
                }

                // Filtering happens after the upsert, so wallpapers whose status is not 1 are
                // still stored but are never returned.
                list = list.filter { it.status == 1 }

            } catch (e: Exception) {
                logMessage("Error while loading themes: ${e.message}")
                // Any parse or database failure returns an empty list and one page, but rows
                // already upserted stay stored.
                return Pair(emptyList(), 1)
            }
        return Pair(list,totalPages)
    }
}
