package com.welrovan.smart.android.beta.dytheme.api

import android.content.Context
import com.welrovan.smart.android.beta.common.isNetworkAvailable
import com.welrovan.smart.android.beta.dytheme.db.InitResult
import com.welrovan.smart.android.beta.dytheme.db.QueryType
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyLocalPrefRepository
import com.welrovan.smart.android.beta.dytheme.utils.toDyTheme
import java.util.ArrayList
import org.json.JSONObject

object ApiService {
    var apiService:IApiService?=null

    // Fetches a page of themes for a category, color or tag, retries after a failed
    // request or a reset of the client, stores the themes and their local state, and
    // returns the list with its page count.
    suspend fun getThemesByTypeId(context: Context,queryType: QueryType,queryId: Int, page:Int, retryCount: Int=0): Pair<List<DyThemeEntity>,Int> {
        // Every failure path returns an empty list with a page count of 1.
        if (!isNetworkAvailable(context))
            return Pair(listOf(),1)
        // Allows at most two passes; a successful init or a client reset after a 401 each use one.
        if (retryCount >= 2) {
            logMessage("Retry attempts exceeded, Please try again")
            return Pair(listOf(),1)
        }

        if (apiService==null){
            return if (init(context)== InitResult.SUCCESS){
                getThemesByTypeId(context,queryType,queryId,page, retryCount + 1)
            }else{
                Pair(listOf(),1)
            }
        }
        try {
            val response=when(queryType) {
                QueryType.CATEGORY-> apiService!!.getThemesByCategoryId(queryId,page)
                QueryType.COLOR-> apiService!!.getThemesByColorId(queryId,page)
                else -> apiService!!.getThemesByTagId(queryId,page)
            }

            if (response.code()==403){
                return getThemesByTypeId(context,queryType,queryId,page,retryCount+2)
            }else if(response.isSuccessful) {
                val db = getDatabase(context)
                val list = ArrayList<DyThemeEntity>()
                val responseString = response.body()?.string() ?: "[]"
                val jsonObject = JSONObject(responseString)

                // A missing "totalPages" counts as a single page.
                val totalPage =  jsonObject.optInt("totalPages",1)

                // A missing "themes" array throws and ends in the empty result below.
                val jsonArray = jsonObject.getJSONArray("themes")
                for (i in 0..<jsonArray.length()) {
                    // Entries that are not JSON objects are skipped.
                    jsonArray.optJSONObject(i)?.let {
                        list.add(it.toDyTheme(0))
                    }
                }

                when (queryType) {
                    // Stores the number of themes parsed from this page.
                    QueryType.CATEGORY-> db.dyCategoriesDao().updateCategoryCount(queryId,list.size,TagType.Theme)
                    QueryType.COLOR-> db.dyColorsDao().updateCount(queryId,list.size,TagType.Theme)
                    else-> db.dyTagsDao().updateCount(queryId,list.size,TagType.Theme)
                }

                db.dyThemesDao().let { dao ->
                    for (item in list) {
                        dao.upsert(item)
                        // The local flags are set after the upsert and are read from preferences
                        // for each returned theme.
                        item.downloaded = DyLocalPrefRepository.isDownloadedTheme(context,item.packageName)
                        item.liked = DyLocalPrefRepository.isLiked(context,TagType.Theme,item.id)
                    }
                }

                return Pair(list,totalPage)
            }else{
                if (response.code() == 401) {
                    if (resetClient(context)){
                       return getThemesByTypeId(context,queryType,queryId,page, retryCount +1)
                    }else{
                        return Pair(listOf(),1)
                    }
                }else {
                    logMessage("code:${response.code()}=> Response: ${response.errorBody()?.string()}")
                    return Pair(listOf(),1)
                }
            }
        } catch (e: Exception) {
            logMessage("Error while loading themes: ${e.message}")
            return Pair(listOf(),1)
        }
    }

}
