/*
 * Paging state lives in fields shared by the scroll listener and the coroutine, both on the main
 * thread. restart empties the list, sets page and totalPages to 1 and calls loadNext, which
 * cancels any running fetch and starts a new one. fetch returns the whole list so far plus the
 * page count, so items is replaced rather than appended, and page then moves on by one. The scroll
 * listener asks for more only at the bottom, while nothing loads and pages remain. openSearch
 * starts the search screen by class name with the three extras that onCreate reads.
 */
package com.welrovan.smart.android.beta.dytheme

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity
import com.google.gson.Gson
import com.welrovan.smart.android.beta.common.isTablet
import com.welrovan.smart.android.beta.dytheme.adapter.DyListAdapter
import com.welrovan.smart.android.beta.dytheme.adapter.DyThemeAdapter
import com.welrovan.smart.android.beta.dytheme.adapter.DyWallpaperAdapter
import com.welrovan.smart.android.beta.dytheme.api.ApiService
import com.welrovan.smart.android.beta.dytheme.db.QueryType
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.db.entity.DyCategoryEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyColorsEntity
import com.welrovan.smart.android.beta.dytheme.db.entity.DyTagsEntity
import com.welrovan.smart.android.beta.dytheme.repository.DyThemeRepository
import com.welrovan.smart.android.beta.dytheme.repository.DyWallpaperRepository
import com.welrovan.smart.android.beta.dytheme.repository.loadCategoryItems
import com.welrovan.smart.android.beta.dytheme.repository.loadColorItems
import com.welrovan.smart.android.beta.dytheme.repository.loadCreatorItems
import com.welrovan.smart.android.beta.dytheme.repository.loadItemsByCategory
import com.welrovan.smart.android.beta.dytheme.repository.loadRelatedByColor
import com.welrovan.smart.android.beta.dytheme.repository.loadRelatedByCreator
import com.welrovan.smart.android.beta.dytheme.repository.loadRelatedByTag
import com.welrovan.smart.android.beta.dytheme.repository.loadTagItems
import com.welrovan.smart.android.beta.theme.R as ThemeR
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Themes or wallpapers of one creator, tag, category or colour (extras "type", "query_type",
 * "query": the name, or the tag / category / colour as JSON), or matching the text typed in the
 * search field; more pages load at the end of the grid.
 */
open class DySearchThemeActivity : LocalizationFragmentActivity() {
    /**
     * Set from the extras before the adapter is built; it chooses both the adapter and the
     * repository used by fetch.
     */
    protected lateinit var type: TagType
    private var queryType: QueryType? = null
    private var query = ""
    /**
     * Every item loaded so far, not just the last page; fetch passes it on so the loaders can
     * extend it.
     */
    private var items = listOf<Any>()
    /**
     * The next page to fetch, starting at 1. After the first load it is 2, so with totalPages 3
     * the scroll listener fetches pages 2 and 3 and stops at 4.
     */
    private var page = 1
    private var totalPages = 1
    /**
     * True from loadNext until its coroutine finishes, so scrolling at the bottom can't start a
     * second fetch of the same page.
     */
    private var loading = false
    private var job: Job? = null
    private lateinit var adapter: DyListAdapter<Any>

    open fun loadBanner() {}

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(if (ThemeUtils.isDark) ThemeR.style.ThemeCenter_DarkMain else ThemeR.style.ThemeCenter_LightMain)
        updateThemeMode(ThemeUtils.isDark)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dy_list)
        // A missing extra means Theme; an unknown name makes valueOf throw.
        type = TagType.valueOf(intent.getStringExtra("type") ?: TagType.Theme.name)
        queryType = intent.getStringExtra("query_type")?.let { QueryType.valueOf(it) }
        query = intent.getStringExtra("query") ?: ""
        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        // Both adapters get restart as their callback, and the cast lets one field hold either.
        adapter = (if (type == TagType.Theme) DyThemeAdapter(this) { restart() } else DyWallpaperAdapter(this) { restart() }) as DyListAdapter<Any>
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(this, if (isTablet()) 3 else 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Items of view type 4 take one column; every other type spans the whole row.
                override fun getSpanSize(position: Int) = if (adapter.getItemViewType(position) == 4) 1 else spanCount
            }
        }
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false once the grid can't scroll further down. Page 1
                // is never fetched from here, only through restart.
                if (!recyclerView.canScrollVertically(1) && !loading && page in 2..totalPages) loadNext()
            }
        })
        setUpQuery()
        loadBanner()
    }

    /** The title and the search field; the list of the query given, if any. */
    protected open fun setUpQuery() {
        val search = findViewById<EditText>(R.id.et_search)
        search.setOnEditorActionListener { v, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH || v.text.isBlank()) return@setOnEditorActionListener false
            // A typed search drops any creator, tag, category or colour query, so fetch goes to
            // the text search.
            queryType = null
            query = v.text.toString().trim()
            restart()
            true
        }
        // The title follows the query from the extras only; a typed search leaves it unchanged.
        findViewById<TextView>(R.id.tv_name).text = when (queryType) {
            QueryType.AUTHOR -> "@$query"
            QueryType.TAG -> "#" + Gson().fromJson(query, DyTagsEntity::class.java).name
            QueryType.CATEGORY -> Gson().fromJson(query, DyCategoryEntity::class.java).name
            QueryType.COLOR -> Gson().fromJson(query, DyColorsEntity::class.java).name
            null -> ""
        }
        // With neither a query type nor text, the list is reset and nothing loads until the user
        // searches.
        if (queryType != null || query.isNotEmpty()) restart() else adapter.reset()
    }

    protected fun restart() {
        items = listOf()
        page = 1
        totalPages = 1
        loadNext()
    }

    private fun loadNext() {
        loading = true
        adapter.submitList(items, true)
        // Cancelling the running fetch keeps a slow result from an earlier query or page from
        // overwriting the list that restart just cleared.
        job?.cancel()
        job = lifecycleScope.launch {
            val (list, total) = fetch(page)
            items = list
            totalPages = total
            // Advanced only after a fetch returns; one cancelled while waiting leaves page as it
            // was.
            page++
            loading = false
            adapter.submitList(items, false)
        }
    }

    /** The items up to this page and the number of pages. */
    protected open suspend fun fetch(page: Int): Pair<List<Any>, Int> {
        val gson = Gson()
        @Suppress("UNCHECKED_CAST")
        return if (type == TagType.Theme) {
            val repository = DyThemeRepository.getInstance()
            // Unchecked cast; items only ever holds what this type's fetch returned.
            val shown = items as List<com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity>
            when (queryType) {
                QueryType.AUTHOR -> repository.loadCreatorItems(this, query, page, shown)
                QueryType.TAG -> repository.loadTagItems(this, gson.fromJson(query, DyTagsEntity::class.java), shown, page)
                QueryType.CATEGORY -> repository.loadCategoryItems(this, gson.fromJson(query, DyCategoryEntity::class.java), shown, page)
                QueryType.COLOR -> repository.loadColorItems(this, gson.fromJson(query, DyColorsEntity::class.java), shown, page)
                // The text search returns only this page and the page count, so the items already
                // shown are put in front here. The loaders above take the shown list and return it
                // extended.
                null -> ApiService.searchThemeQuery(this, query, page, 0).let { shown + it.first to it.second }
            }
        } else {
            val repository = DyWallpaperRepository.getInstance()
            val shown = items as List<com.welrovan.smart.android.beta.dytheme.db.entity.DyWallpaperEntity>
            when (queryType) {
                QueryType.AUTHOR -> repository.loadRelatedByCreator(this, query, page, shown)
                QueryType.TAG -> repository.loadRelatedByTag(this, gson.fromJson(query, DyTagsEntity::class.java), shown, page)
                QueryType.CATEGORY -> repository.loadItemsByCategory(this, gson.fromJson(query, DyCategoryEntity::class.java), shown, page)
                // The colour loader takes its arguments in a different order from the others.
                QueryType.COLOR -> repository.loadRelatedByColor(gson.fromJson(query, DyColorsEntity::class.java), shown, this, page)
                null -> ApiService.searchWallpaperQuery(this, query, page).let { shown + it.first to it.second }
            }
        }
    }

    companion object {
        /**
         * The extras carry enum names and the raw query, which onCreate turns back into values
         * with valueOf.
         */
        fun openSearch(activity: Activity, type: TagType, queryType: QueryType, query: String) {
            activity.startActivity(
                Intent().setClassName(activity, "com.welrovan.smart.android.beta.settings.ui.SearchThemeActivity")
                    .putExtra("type", type.name).putExtra("query_type", queryType.name).putExtra("query", query)
            )
        }
    }
}
