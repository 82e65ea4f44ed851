/*
 * Retrofit interface declaring the HTTP calls of the theme and wallpaper backend: user
 * registration and updates, reports, featured and trending lists, paged listings, search, filters,
 * downloads, likes, trial subscription and login. Every method is a suspend function returning
 * Response<ResponseBody>, so a non-2xx status comes back as a value rather than an exception. The
 * raw body is left for the caller to read and parse, and callers must check the status code
 * themselves.
 */
package com.welrovan.smart.android.beta.dytheme.api

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface IApiService {

    /**
     * Form-encoded registration: the header carries the user UUID and each string field is sent
     * exactly as given, so any encoding the parameter names imply must already be done by the
     * caller; appVersion alone is an Int and goes out as its decimal text.
     */
    @FormUrlEncoded
    @POST("muser/create")
    suspend fun createUser(
        @Header("mobileuseruuid") mobileUserUUID: String,
        @Field("token") fcmTokenBase64: String,
        @Field("install_id") idBase64: String,
        @Field("region") countryCodeBase64: String,
        @Field("app_type") appTypeBase64: String,
        @Field("app_version") appVersion: Int,
        @Field("l1") latBase64: String,
        @Field("l2") lonBase64: String,
        @Field("l3") cityBase64: String,
        @Field("l4") stateBase64: String
    ): Response<ResponseBody>

    /**
     * Posts to the same muser/update path as the two-field updateUser form call further down, but
     * also sends the l1 to l4 and region fields.
     */
    @FormUrlEncoded
    @POST("muser/update")
    suspend fun updateUserInfo(
        @Field("app_version") appVersion: Int,
        @Field("token") fcmTokenBase64: String,
        @Field("l1") latBase64: String,
        @Field("l2") lonBase64: String,
        @Field("l3") cityBase64: String,
        @Field("l4") regionBase64: String,
        @Field("region") countryCodeBase64: String
    ): Response<ResponseBody>

    /**
     * All four fields are passed through unchanged; an empty string is still sent as a present but
     * empty field.
     */
    @FormUrlEncoded
    @POST("muser/report")
    suspend fun report(
        @Field("itemId") idBase64: String,
        @Field("itemType") typeBase64: String,
        @Field("reason") reasonBase64: String,
        @Field("additionalnotes") additionalBase64: String
    ): Response<ResponseBody>

    /**
     * Featured items are requested by POST, not GET, with the city under l3 and the country code
     * under l5.
     */
    @FormUrlEncoded
    @POST("topitems/featured")
    suspend fun getTopItems(@Field("l3") cityBase64: String, @Field("l5") countryCodeBase64: String): Response<ResponseBody>

    /**
     * Any type string is sent; nothing here restricts its value.
     */
    @GET("analytics/trending")
    suspend fun getTrending(@Query("type") type: String): Response<ResponseBody>

    /**
     * Returns themes changed since the given time, one page at a time; the time is sent as text in
     * whatever format the caller holds.
     */
    @GET("themes/since")
    suspend fun getRecentThemes(
        @Query("page") page: Int,
        @Query("lastThemeUpdate") time: String
    ): Response<ResponseBody>

    @GET("wallpapers/since")
    suspend fun getRecentWallpapers(
        @Query("page") page: Int,
        @Query("lastWallpaperUpdate") time: String
    ): Response<ResponseBody>

    /**
     * Unlike the since variants, these listings take only a page number.
     */
    @GET("themes/filter")
    suspend fun getLatestThemes(@Query("page") page: Int): Response<ResponseBody>

    @GET("wallpapers/filter")
    suspend fun getLatestWallpapers(@Query("page") page: Int): Response<ResponseBody>

    /**
     * Retrofit percent-encodes the query value, so a search for "red car" goes out as
     * query=red%20car.
     */
    @GET("themes/search")
    suspend fun searchTheme(
        @Query("query") query: String,
        @Query("page") page: Int
    ): Response<ResponseBody>

    @GET("wallpapers/search")
    suspend fun searchWallpaper(
        @Query("query") query: String,
        @Query("page") page: Int
    ): Response<ResponseBody>

    /**
     * The no-cache request header asks any HTTP cache to revalidate with the server; the id is a
     * String here but an Int for the download and like calls, so callers may need to convert
     * between them.
     */
    @GET("themes/view/{Id}")
    @Headers("Cache-control: no-cache")
    suspend fun getTheme(@Path("Id") themeId: String): Response<ResponseBody>

    @GET("wallpapers/view/{Id}")
    @Headers("Cache-control: no-cache")
    suspend fun getWallpaper(@Path("Id") wallId: String): Response<ResponseBody>

    /**
     * The file arrives in the raw body; the caller must read or close it, since an unread
     * ResponseBody keeps its connection open.
     */
    @GET("themes/download/{Id}/file")
    suspend fun downloadTheme(@Path("Id") themeId: Int): Response<ResponseBody>

    @GET("wallpapers/download/{Id}/file")
    suspend fun downloadWallpaper(@Path("Id") wallId: Int): Response<ResponseBody>

    /**
     * PATCH with no body: the path id alone selects the item to like.
     */
    @PATCH("themes/update/{Id}/like")
    suspend fun likeTheme(@Path("Id") themeId: Int): Response<ResponseBody>

    @PATCH("wallpapers/update/{Id}/like")
    suspend fun likeWallpaper(@Path("Id") wallId: Int): Response<ResponseBody>

    /**
     * The tag, locality, category, creator and color filters all share one shape: a path value
     * picks the filter and page picks the page; String path values such as locality are
     * percent-encoded, so a slash in them is escaped.
     */
    @GET("themes/tag/{tagId}")
    suspend fun getThemesByTagId(@Path("tagId") tagId: Int, @Query("page") page: Int): Response<ResponseBody>

    @GET("wallpapers/tag/{tagId}")
    suspend fun getWallpapersByTagId(@Path("tagId") tagId: Int, @Query("page") page: Int): Response<ResponseBody>

    @GET("themes/locality/{locality}")
    suspend fun getThemesByLocality(@Path("locality") locality: String, @Query("page") page: Int): Response<ResponseBody>

    @GET("wallpapers/locality/{locality}")
    suspend fun getWallpapersByLocality(@Path("locality") locality: String, @Query("page") page: Int): Response<ResponseBody>

    @GET("themes/category/{categoryId}")
    suspend fun getThemesByCategoryId(@Path("categoryId") categoryId: Int, @Query("page") page: Int): Response<ResponseBody>

    @GET("wallpapers/category/{categoryId}")
    suspend fun getWallpapersByCategoryId(@Path("categoryId") categoryId: Int, @Query("page") page: Int): Response<ResponseBody>

    @GET("themes/creator/{creator}")
    suspend fun getThemesByCreator(@Path("creator") creator: String, @Query("page") page: Int): Response<ResponseBody>

    @GET("wallpapers/creator/{creator}")
    suspend fun getWallpapersByCreator(@Path("creator") creator: String, @Query("page") page: Int): Response<ResponseBody>

    @GET("themes/color/{colorId}")
    suspend fun getThemesByColorId(@Path("colorId") colorId: Int, @Query("page") page: Int): Response<ResponseBody>

    @GET("wallpapers/color/{colorId}")
    suspend fun getWallpapersByColorId(@Path("colorId") colorId: Int, @Query("page") page: Int): Response<ResponseBody>

    /**
     * Takes no body or parameters.
     */
    @POST("subscription/grant-free-trial-beta")
    suspend fun subscribeTrial(): Response<ResponseBody>

    /**
     * Kotlin picks between this updateUser and the RequestBody overload by argument types: (Int,
     * String) lands here on muser/update, while a RequestBody goes to login/update-beta.
     */
    @FormUrlEncoded
    @POST("muser/update")
    suspend fun updateUser(
        @Field("app_version") appVersion: Int,
        @Field("token") fcmTokenBase64: String
    ): Response<ResponseBody>

    /**
     * Posts a raw JSON body built by the caller, as fetchThemeMasterResponse does with
     * toRequestBody; no-cache keeps the master list from being served from a stale cache.
     */
    @Headers("Cache-control: no-cache")
    @POST("themes/master")
    suspend fun getThemesMasterUpdated(@Body body: RequestBody): Response<ResponseBody>

    @Headers("Cache-control: no-cache")
    @POST("wallpapers/master")
    suspend fun getWallpaperMasterUpdated(@Body body: RequestBody): Response<ResponseBody>

    /**
     * Login and login update take a prebuilt RequestBody, whose content type is the one the
     * request is sent with.
     */
    @POST("login/beta")
    suspend fun loginUser(@Body body: RequestBody): Response<ResponseBody>

    @POST("login/update-beta")
    suspend fun updateUser(@Body jsonObject: RequestBody): Response<ResponseBody>
}
