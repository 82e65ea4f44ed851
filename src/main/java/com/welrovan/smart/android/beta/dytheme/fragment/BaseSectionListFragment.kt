package com.welrovan.smart.android.beta.dytheme.fragment

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.welrovan.smart.android.beta.common.dip2px
import com.welrovan.smart.android.beta.dytheme.DySearchThemeActivity
import com.welrovan.smart.android.beta.dytheme.DynamicThemesActivity
import com.welrovan.smart.android.beta.dytheme.R
import com.welrovan.smart.android.beta.dytheme.adapter.DetailsThemesAdapter
import com.welrovan.smart.android.beta.dytheme.adapterx.DySectionedAdapter
import com.welrovan.smart.android.beta.dytheme.db.QueryType
import com.welrovan.smart.android.beta.dytheme.db.TagType
import com.welrovan.smart.android.beta.dytheme.model.TrendingItem
import com.welrovan.smart.android.beta.dytheme.vm.DyViewModelX

/**
 * A store tab (themes or wallpapers): the trending strip, the categories (a tap lists the
 * category) and the sections of its view model in a grid that loads more items near its end.
 * The first sections shown tell the store that its content has loaded.
 */
abstract class BaseSectionListFragment<T> : Fragment(), IFragmentCallback {
    lateinit var viewModel: DyViewModelX<T>
    lateinit var recyclerAdapter: DySectionedAdapter<T>
    private var topAdapter: TopAdapter? = null

    abstract fun initAdapter(spanCount: Int)

    abstract fun getNameRes(): Int

    abstract fun getTagType(): TagType

    fun isAdapterInitialized() = ::recyclerAdapter.isInitialized

    fun isVMInitialized() = ::viewModel.isInitialized

    fun setTopAdapter(adapter: TopAdapter) {
        topAdapter = adapter
    }

    override val screenName: String
        get() = getString(getNameRes())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_dy_sections, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()
        val spanCount = (activity as? DynamicThemesActivity)?.getNumColumns()?.takeIf { it > 0 } ?: 2
        initAdapter(spanCount)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(activity, spanCount).also { it.spanSizeLookup = recyclerAdapter.spanSizeLookup }
        recyclerView.adapter = recyclerAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!recyclerView.canScrollVertically(1) && viewModel.canLoadMore()) viewModel.loadMore(activity.applicationContext)
            }
        })
        val top = view.findViewById<RecyclerView>(R.id.rv_top)
        top.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        top.adapter = topAdapter
        val categories = view.findViewById<LinearLayout>(R.id.lin_categories)

        viewModel.sections.observe(viewLifecycleOwner) {
            recyclerAdapter.setSections(it)
            if (it.isNotEmpty()) (activity as? DynamicThemesActivity)?.onLoaded()
        }
        viewModel.recentItems.observe(viewLifecycleOwner) { recyclerAdapter.appendItems(it) }
        viewModel.loadingState.observe(viewLifecycleOwner) { recyclerAdapter.setState(it, viewModel.errorState.value == true) }
        viewModel.errorState.observe(viewLifecycleOwner) { recyclerAdapter.setState(viewModel.loadingState.value == true, it) }
        viewModel.trendingList.observe(viewLifecycleOwner) {
            topAdapter?.items = it
            top.visibility = if (it.isNullOrEmpty() || topAdapter == null) View.GONE else View.VISIBLE
        }
        viewModel.categories.observe(viewLifecycleOwner) { list ->
            categories.removeAllViews()
            for (category in list) {
                DetailsThemesAdapter.getTagView(category.name, categories).setOnClickListener {
                    DySearchThemeActivity.openSearch(activity, getTagType(), QueryType.CATEGORY, Gson().toJson(category))
                }
            }
        }
        if (viewModel.sections.value == null) {
            viewModel.init(activity.applicationContext, getTagType()) { success ->
                if (!success) (getActivity() as? DynamicThemesActivity)?.onLoadEmpty()
            }
        }
    }

    override fun reload() {
        val activity = activity ?: return
        viewModel.reload(activity.applicationContext, getTagType()) { success ->
            if (!success) (getActivity() as? DynamicThemesActivity)?.onLoadEmpty()
        }
    }

    override fun onVisible() {
        if (isAdapterInitialized()) recyclerAdapter.update()
    }

    /** The trending strip; the tab binds each entry. */
    abstract inner class TopAdapter : RecyclerView.Adapter<TopItemHolder>() {
        val options: RequestOptions = RequestOptions().circleCrop()
        var items: List<TrendingItem> = listOf()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        abstract fun bindItem(holder: TopItemHolder, item: TrendingItem)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            TopItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_dytop, parent, false))

        override fun onBindViewHolder(holder: TopItemHolder, position: Int) = bindItem(holder, items[position])

        override fun getItemCount() = items.size
    }

    class TopItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: BorderImageView = itemView.findViewById(R.id.im_top)
        val title: TextView = itemView.findViewById(R.id.tv_top)
    }

    /** A round image with a coloured ring around it. */
    class BorderImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
        private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = context.dip2px(2f).toFloat()
        }
        var borderColor: Int = 0
            set(value) {
                field = value
                ring.color = value
                invalidate()
            }

        init {
            val inset = context.dip2px(4f)
            setPadding(inset, inset, inset, inset)
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            canvas.drawCircle(width / 2f, height / 2f, (minOf(width, height) - ring.strokeWidth) / 2f, ring)
        }
    }
}
