/*
 * Loads the data for a tagged content screen into LiveData for the UI and tracks which items were
 * viewed. init stores the tag, creates a view tracker shared through the companion object,
 * attaches a repository observer that drives loadingState, and starts loadContent; reload disposes
 * repository state and runs loadContent again. loadContent loads master data and posts categories.
 * An IO coroutine then builds the sections list from top items and the repository's item pages,
 * posts recent items, an error flag and, for the Theme tag, the trending list. Success or failure
 * reaches callbackInit on the main thread, and subclasses supply getId so items can be matched
 * against the view tracker.
 */
package com.welrovan.smart.android.beta.dytheme.vm

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.welrovan.smart.android.beta.dytheme.api.RxUpdateObserver
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.beta.dytheme.model.DySectionItem
import com.welrovan.smart.android.beta.dytheme.model.TrendingItem
import com.welrovan.smart.android.beta.dytheme.repository.IDyRepository
import com.welrovan.smart.android.beta.dytheme.repository.ThemeViewTracker
import com.welrovan.smart.android.beta.dytheme.utils.isNetworkAvailable
import com.welrovan.smart.android.beta.snakegame.R

import kotlin.random.Random

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * T is the item type the repository returns; the same repository instance serves every load,
 * reload and loadMore call.
 */
abstract class DyViewModelX<T>(val repository: IDyRepository<T>) : ViewModel() {
    /**
     * Gates markViewMark: while it is false, view marks are dropped.
     */
    private var logViewMark = false
    /**
     * Starts true so the UI shows loading before the observer attached in init reports the
     * repository's busy state.
     */
    val loadingState = MutableLiveData(true)
    val categories = MutableLiveData<List<DyCategoryEntity>>()
    val trendingList = MutableLiveData<List<TrendingItem>>()
    val recentItems = MutableLiveData<List<T>>()
    val sections = MutableLiveData<List<DySectionItem<T>>>()
    /**
     * Starts false and is set by the item callback in loadContent from the item count and network
     * availability.
     */
    val errorState = MutableLiveData(false)
    /**
     * Key under which init attaches the repository observer and onCleared detaches it; it stays
     * "dummy" if init was never called.
     */
    private var _tag = "dummy"

    /**
     * Disposes the current repository state and reruns loadContent, keeping the observer and view
     * tracker that init set up.
     */
    fun reload(context: Context, tag: TagType, callbackInit: (success: Boolean) -> Unit) {
        repository.dispose(false)
        loadContent(context, tag, callbackInit)
    }

    private fun loadContentx(context: Context, tag: TagType, callbackInit: (success: Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                repository.loadMasters(context) { success ->
                    if (!success) {
                        if (tag == TagType.Theme) {
                            trendingList.postValue(listOf())
                        }
                        categories.postValue(listOf())
                        callbackInit(false)
                        return@loadMasters
                    }
                    categories.postValue(repository.getTopCategories())
                    val sectionList = ArrayList<DySectionItem<T>>()
                    withContext(Dispatchers.IO) {
                        val suggestedTopList = repository.getAllTopItems()
                        if (suggestedTopList.isNotEmpty()) {
                            sectionList.add(
                                DySectionItem(
                                    suggestedCaption,
                                    1,
                                    suggestedTopList
                                )
                            )
                        }
                    }
                    sections.setValue(sectionList.toList())
                    viewModelScope.launch {
                        repository.loadItems(context) { items, isFresh ->
                            val finalList = sectionList.toMutableList()
                            val exploreAllSection = DySectionItem(
                                R.string.dy_explore_all,
                                3,
                                if (isFresh) listOf() else items
                            )
                            if (items.isNotEmpty()) {
                                if (isFresh) {
                                    finalList.add(exploreAllSection)
                                    logViewMark = true
                                    recentItems.postValue(separateItems(items))
                                    errorState.postValue(items.size < 50 && !isNetworkAvailable(context))
                                } else {
                                    finalList.add(DySectionItem(recentCaption, 2, items))
                                    finalList.add(
                                        exploreAllSection
                                    )
                                    errorState.postValue(false)
                                }
                            } else {
                                finalList.add(
                                    exploreAllSection
                                )
                                errorState.postValue(!isNetworkAvailable(context))
                            }
                            sections.postValue(finalList.toList())
                        }
                    }
                    if (tag == TagType.Theme) {
                        val trendings = withContext(Dispatchers.IO) {
                            repository.loadTrending(context)
                        }
                        trendingList.postValue(trendings)
                    }
                    callbackInit(true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                callbackInit(false)
            }
        }
    }

    /**
     * Puts items the tracker has not marked viewed first and viewed ones after, shuffling each
     * group; without a tracker the whole list is shuffled. For example, A, B, C with B viewed
     * yields A and C in random order, then B.
     */
    private fun separateItems(items: List<T>): List<T> {
        return if (viewTracker != null) items.filter {
            !viewTracker!!.isViewed(
                getId(
                    it
                )
            )
        }.shuffled()
            .plus(items.filter { viewTracker!!.isViewed(getId(it)) }.shuffled()) else items.shuffled()
    }

    private fun loadContent(
        context: Context,
        tag: TagType,
        callbackInit: (success: Boolean) -> Unit
    ) {
        viewModelScope.launch {
            try {
                // Runs the tracker's cleanup before any content loads, using a fresh instance
                // rather than the shared viewTracker.
                ThemeViewTracker(context, tag).cleanupIfNeeded()
                // The callback calls withContext, so it is a suspend lambda and can switch to Main
                // before returning.
                repository.loadMasters(context) { success ->
                    if (!success) {
                        if (tag == TagType.Theme) {
                            trendingList.postValue(listOf())
                        }
                        categories.postValue(listOf())
                        // On a failed master load the UI gets empty categories, plus an empty
                        // trending list for Theme, so nothing stale stays shown.
                        withContext(Dispatchers.Main) {
                            callbackInit(false)
                        }
                        return@loadMasters
                    }
                    val catList = repository.getTopCategories()
                    categories.postValue(catList)
                    // Filled once on the IO coroutine below; each loadItems callback starts from a
                    // copy of it, so appended sections do not pile up across calls.
                    val sectionList = ArrayList<DySectionItem<T>>()
                    // A separate coroutine, so the try above doesn't reach it: its own handler
                    // reports a failure the same way.
                    viewModelScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, e ->
                        e.printStackTrace()
                        viewModelScope.launch(Dispatchers.Main) {
                            callbackInit(false)
                        }
                    }) {
                        // An empty top list means no suggested section, so sections may be posted
                        // empty and canLoadMore stays false until a later post adds entries.
                        val suggestedTopList = repository.getAllTopItems()
                        if (suggestedTopList.isNotEmpty()) {
                            sectionList.add(
                                DySectionItem(
                                    suggestedCaption,
                                    1,
                                    suggestedTopList
                                )
                            )
                        }
                        // Built with an empty item list and appended after the suggested and
                        // recent sections in the branches that show it.
                        val exploreAllSection = DySectionItem(
                            R.string.dy_explore_all,
                            3,
                            listOf<T>()
                        )
                        // Posted before items arrive, so the suggested section can show while
                        // loadItems runs.
                        sections.postValue(sectionList)
                        kotlin.io.println("loaded sectionList items ${sectionList.size}")
                        repository.loadItems(context) { items, isLatest ->
                            val finalList = sectionList.toMutableList()
                            if (items.isNotEmpty()) {
                                // With the latest items, the list goes to recentItems rather than
                                // into a section, and the error flag is raised only when fewer
                                // than 50 items arrived and the network is down: 30 items offline
                                // gives true, 60 offline gives false.
                                if (isLatest) {
                                    finalList.add(
                                        exploreAllSection
                                    )
                                    sections.postValue(finalList)
                                    recentItems.postValue(items)
                                    errorState.postValue(items.size < 50 && !isNetworkAvailable(context))
                                } else {
                                    // Otherwise the items become their own recent section ahead of
                                    // explore-all, and any earlier error is cleared.
                                    finalList.add(DySectionItem(recentCaption, 2, items))
                                    finalList.add(
                                        exploreAllSection
                                    )
                                    sections.postValue(finalList)
                                    kotlin.io.println("loaded sectionList2 items ${finalList.size}")
                                    errorState.postValue(false)
                                }
                            } else if (isLatest) {
                                // An empty latest result raises the error flag without reposting
                                // sections, so the list already posted stays.
                                viewModelScope.launch {
                                    errorState.postValue(true)
                                }
                            } else {
                                // An empty non-latest result still shows explore-all, and the
                                // error reflects only whether the network is down.
                                finalList.add(
                                    exploreAllSection
                                )
                                kotlin.io.println("loaded sectionList3 items ${finalList.size}")
                                sections.postValue(finalList)
                                errorState.postValue(
                                    !isNetworkAvailable(context)
                                )
                            }
                        }
                        // Trending loads after loadItems returns, on the same IO coroutine, and
                        // only for the Theme tag.
                        if (tag == TagType.Theme) {
                            val trendings = repository.loadTrending(context)
                            kotlin.io.println("loaded trending items ${trendings.size}")
                            trendingList.postValue(trendings)
                        }
                        // Every callbackInit call in loadContent is dispatched to Main; reaching
                        // this point means nothing threw in the steps above, so success is
                        // reported.
                        viewModelScope.launch(Dispatchers.Main) {
                            callbackInit(true)
                        }
                    }
                }
            } catch (e: Exception) {
                // Catches exceptions thrown before the IO coroutine starts, such as from the
                // tracker cleanup or loadMasters.
                e.printStackTrace()
                viewModelScope.launch(Dispatchers.Main) {
                    callbackInit(false)
                }
            }
        }
    }

    /**
     * Maps an item to the id the view tracker checks, as separateItems does.
     */
    protected abstract fun getId(item: T): Int

    /**
     * Records a view only once logViewMark is set and a tracker exists; otherwise the id is
     * dropped without notice.
     */
    fun markViewMark(id: Int) {
        if (logViewMark) {
            viewTracker?.markViewed(id)
        }
    }

    /**
     * Must run before markViewMark can record anything, since it creates the tracker. The tracker
     * lives in the companion, so the latest init from any instance replaces it.
     */
    fun init(context: Context, tag: TagType, callbackInit: (success: Boolean) -> Unit) {
        this._tag = tag.name
        viewTracker = ThemeViewTracker(context, tag)
        this.repository.attachObserver(this._tag, object : RxUpdateObserver() {
            override fun onUpdate(busy: Boolean) {
                // Observer updates may arrive on any thread, and each busy flag is forwarded to
                // loadingState.
                viewModelScope.launch(Dispatchers.Main) {
                    loadingState.postValue(busy)
                }
            }
        })
        loadContent(context, tag, callbackInit)
    }

    /**
     * Looks up the item by uuid off the main thread and calls back on Main only when one is found;
     * a null result or a thrown exception produces no callback.
     */
    fun updateDownloadStatus(uuid: String, callback: (T) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val dyItem = repository.getUpdatedLocalItem(uuid)
                if (dyItem != null) {
                    viewModelScope.launch(Dispatchers.Main) {
                        callback(dyItem)
                    }
                }
            } catch (e: Exception) {
                // lookup failures are ignored
            }
        }
    }

    /**
     * Stays false until sections holds a non-empty value, so paging cannot start before the first
     * sections post lands.
     */
    fun canLoadMore(): Boolean {
        return repository.canLoadMoreItem() && !repository.isLoading()
                && !sections.value.isNullOrEmpty()
    }

    /**
     * Rechecks the repository conditions when it runs, but not sections, and each page callback
     * replaces recentItems with the items it receives.
     */
    fun loadMore(context: Context) {
        viewModelScope.launch {
            if (repository.canLoadMoreItem() && !repository.isLoading()) {
                repository.loadItems(context) { items, _ ->
                    viewModelScope.launch(Dispatchers.Main) {
                        recentItems.postValue(items)
                    }
                }
            }
        }
    }

    /**
     * Detaches with the same tag init used, before super.onCleared runs.
     */
    override fun onCleared() {
        repository.deAttachObserver(this@DyViewModelX._tag)
        super.onCleared()
    }

    private fun println(str: String) {
    }

    /**
     * Caption ids are chosen once per process and shared by every instance, as is viewTracker.
     */
    companion object {
        private var suggestedCaptionId: Int? = null
        private var recentCaptionId: Int? = null
        private var topCaptionId: Int? = null
        /**
         * Set by init and read by separateItems and markViewMark; it is null until init has run in
         * some instance.
         */
        var viewTracker: ThemeViewTracker? = null

        /**
         * Picks a random entry on first read and keeps it. nextInt(size) already gives 0 to
         * size-1, for example 0..4 for the five trending captions, so the modulo leaves the index
         * unchanged.
         */
        val topCaption: Int
            get() {
                if (topCaptionId == null) {
                    val idx = Random.nextInt(trendingCaptions.size)
                    topCaptionId = trendingCaptions.get(idx % trendingCaptions.size)
                }
                return topCaptionId!!
            }

        /**
         * Uses the same one-time random pick as topCaption, drawn from the nineteen captions, for
         * the suggested section.
         */
        internal val suggestedCaption: Int
            get() {
                if (suggestedCaptionId == null) {
                    val idx = Random.nextInt(captions.size)
                    suggestedCaptionId = captions.get(idx % captions.size)
                }
                return suggestedCaptionId!!
            }

        /**
         * Uses the same one-time random pick, drawn from recentCaptions, for the recent section.
         */
        internal val recentCaption: Int
            get() {
                if (recentCaptionId == null) {
                    val idx = Random.nextInt(recentCaptions.size)
                    recentCaptionId = recentCaptions.get(idx % recentCaptions.size)
                }
                return recentCaptionId!!
            }

        val captions = listOf(
            R.string.caption_1,
            R.string.caption_2,
            R.string.caption_3,
            R.string.caption_4,
            R.string.caption_5,
            R.string.caption_6,
            R.string.caption_7,
            R.string.caption_8,
            R.string.caption_9,
            R.string.caption_10,
            R.string.caption_11,
            R.string.caption_12,
            R.string.caption_13,
            R.string.caption_14,
            R.string.caption_15,
            R.string.caption_16,
            R.string.caption_17,
            R.string.caption_18,
            R.string.caption_19
        )

        private val recentCaptions = listOf(
            R.string.recent_caption_1,
            R.string.recent_caption_2,
            R.string.recent_caption_3,
            R.string.recent_caption_4,
            R.string.recent_caption_5,
        )

        private val trendingCaptions = listOf(
            R.string.trending_caption_1,
            R.string.trending_caption_2,
            R.string.trending_caption_3,
            R.string.trending_caption_4,
            R.string.trending_caption_5,
        )
    }
}
