package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.fragments.PaginatedRecyclerScreenFragment
import com.dorderio.app.model.Cache
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Event
import com.dorderio.app.model.MediaItem
import com.dorderio.app.model.paging
import com.dorderio.app.utilities.showError
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.picasso
import com.dorderio.pdf.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * Base of the editor's element pickers: a grid of the elements of the selected category ("" is
 * all of them, loaded a page at a time), fetched by [fetchItems] and parsed by [parseElements]. A
 * tapped element goes to the editor ("cmdElementSelected" with the element), which places it.
 */
abstract class ElementPicker : PaginatedRecyclerScreenFragment<MediaItem>() {

    override val layoutId: Int get() = R.layout.fragment_element_picker

    override val spanCount: Int get() = 3

    open val hasCategories: Boolean get() = true

    /** The test key of the categories dropdown. */
    open val categoriesContentDescription: String get() = ""

    open val emptyViewTextId: Int get() = R.string.no_results

    override val emptyTextRes: Int get() = emptyViewTextId

    /** Loads the elements a page at a time as the grid scrolls. */
    open val paginated: Boolean get() = isSignedInIfRequired()

    override fun isPaginated() = paginated

    override fun hasMorePages() = paging(this).hasMore

    /** The categories the dropdown offers; the first, "", stands for all of them. */
    var categories: List<String> = emptyList()
        private set

    var selectedCategory = ""
        private set

    /** The key the shown list is cached under: the screen and its category. */
    val instanceKey: String get() = "${name}_$selectedCategory"

    val isOnScreen: Boolean get() = isVisibleToUser

    /** Rows above the elements (view type -2), which the screen's own holder binds as it makes them. */
    open val headerViewCount: Int get() = 0

    override val headerCount: Int get() = headerViewCount

    override fun getHeaderViewType(position: Int) = -2

    /** Called when a refresh showed elements. */
    open fun onRefreshed() { }

    /** Called when a refresh found no elements: the empty text shows. */
    open fun onRefreshEmpty() = showEmptyState()

    abstract fun parseElements(jaData: JSONArray, joResult: JSONObject? = null, isDataWrapped: Boolean = false): List<EditorElement>

    /** Loads the categories and hands them to [updateCategories]. */
    open fun fetchCategories() { }

    fun updateCategories(names: List<String>) {
        categories = listOf("") + names
        val spinner = view?.findViewById<Spinner>(R.id.spCategories) ?: return
        spinner.adapter = ArrayAdapter(spinner.context, android.R.layout.simple_spinner_dropdown_item, categories.map { it.ifEmpty { getString(R.string.all) } })
        spinner.setSelection(categories.indexOf(selectedCategory).coerceAtLeast(0))
    }

    fun selectCategory(category: String) {
        selectedCategory = category
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        super.setupViews(savedInstanceState)
        initializeViews(savedInstanceState)
    }

    /** Shows the categories dropdown (a picked category's elements replace the list) and loads the categories. */
    open fun initializeViews(savedInstanceState: Bundle?) {
        // A picker without categories may have a layout without the dropdown (MlsTextPicker's static list).
        val spinner = requireView().findViewById<Spinner>(R.id.spCategories) ?: return
        spinner.isVisible = hasCategories
        spinner.contentDescription = categoriesContentDescription
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                val category = categories.getOrNull(position) ?: return
                if (category != selectedCategory) {
                    selectCategory(category)
                    fetchItems(true)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) { }
        }
        if (hasCategories) fetchCategories()
    }

    private val cachedKeys = mutableSetOf<String>()

    /** The list under [key] was loaded in this session: it is shown again from the cache. */
    fun markCached(key: String = instanceKey) {
        cachedKeys += key
    }

    /** The list under [key] was loaded in this session. */
    fun hasCachedData(key: String) = key in cachedKeys

    override fun getCache(): List<MediaItem>? = Cache.lists[instanceKey]?.takeIf { instanceKey in cachedKeys }

    fun addItems(items: Collection<MediaItem>) = addItems(this.items.size, items)

    fun showEmpty() = setItems(emptyList())

    fun finishRefresh() = stopRefreshing()

    /**
     * Shows the elements fetched for [dataKey] ([obj]'s "data"): a [refresh] replaces the list cached
     * under the key, else they are added to it; the list shows them while the key is still the one shown.
     * No data is a failed fetch.
     */
    fun handleElements(dataKey: String, refresh: Boolean, obj: JSONObject?) {
        val data = obj?.optJSONArray("data")
        if (data == null) {
            finishRefresh()
            if (isVisibleToUser) showError()
            return
        }
        val elements = parseElements(data, obj, true)
        paging(this).hasMore = elements.isNotEmpty()
        val cached = (if (refresh) null else Cache.lists[dataKey]) ?: mutableListOf()
        cached.addAll(elements)
        Cache.lists[dataKey] = cached
        markCached(dataKey)
        if (dataKey == instanceKey) {
            if (refresh) setItems(cached) else addItems(elements)
            if (refresh) { if (elements.isEmpty()) onRefreshEmpty() else onRefreshed() }
        }
        finishRefresh()
    }

    override fun getItemLayoutId(viewType: Int) = if (viewType == -1) super.getItemLayoutId(viewType) else R.layout.item_media

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<MediaItem> =
        if (viewType == -1) super.createViewHolder(v, viewType) else ElementViewHolder(v)

    override fun onItemClick(v: View, position: Int) {
        items.getOrNull(position)?.let { onItemClicked(it, v, position) }
    }

    /** Hands the tapped element to the editor. */
    open fun onItemClicked(item: MediaItem, v: View, position: Int) {
        Event("cmdElementSelected", element = item).send()
    }

    /** Shows an element's picture: its SVG drawn (parsed in the background), else its thumbnail. */
    open inner class ElementViewHolder(v: View) : ItemViewHolder(v) {
        val imageView: ImageView = v.findViewById(R.id.ivImage)

        override fun bind(position: Int, item: MediaItem) {
            val element = item as? EditorElement
            if (element?.svgString == null && item.thumbUrl != null) return loadUriWithView(item.thumbUrl, imageView)
            imageView.setImageDrawable(null)
            if (element?.svgString != null) doAsync(viewLifecycleOwner.lifecycleScope) { loadSvg(element, position) }
        }
    }
}

/** The holder drew [view]'s picture itself: a picture still loading into the view must not replace it. */
internal fun Recycler<*>.onLoaded(view: ImageView) = picasso.cancelRequest(view)
