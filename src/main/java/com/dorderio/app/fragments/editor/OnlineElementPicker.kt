package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.create.SearchOptions
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.MediaItem
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.paginationData
import com.dorderio.app.model.Cache
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.getActiveCompany
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.handleError
import com.dorderio.app.utilities.showFetchError
import com.dorderio.core.util.isAlive
import com.dorderio.pdf.R
import java.net.URLEncoder
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * The marketplace's elements (the search endpoint in "argSearchType", vectors by default), a page
 * at a time. A tapped element is licensed once the stock licence was accepted, and handed back: the
 * brand kit asset it became, or its media.
 */
open class OnlineElementPicker : ElementPicker(), OnlineSearchBox {
    override val screen: Screen = Screen.ONLINE_ELEMENT_PICKER

    override val hasCategories: Boolean get() = false

    /** Elements a page asks for. */
    open val limit: Int get() = 30

    /** What the marketplace config says of the licence models; loaded with the first fetch. */
    var searchFilters: SearchOptions.SearchFilters? = null

    /** The search typed; empty lists the endpoint's elements. */
    override var query = ""

    val searchEndpoint: String
        get() = arguments?.getString("argSearchType") ?: "business/marketplace/search/Vector"

    /** The data key of the current search, with its category and filters when it has them. */
    val dataKey: String get() = "$searchEndpoint?query=$query" +
            if (category.isEmpty() && selectedProviders.isEmpty()) "" else
                "&category=$category&providers=${selectedProviders.sorted()}&models=${selectedModels.sorted()}" +
                        "&collections=${selectedCollections.sorted()}&orientations=${selectedOrientations.sorted()}"

    fun currentDataKey() = dataKey

    /** The category shown; "" is all of them. */
    val category: String get() = selectedCategory

    /** The stock search's filters: the providers searched, and of them the licence models, collections and orientations. */
    val selectedProviders = linkedSetOf<String>()
    val selectedModels = linkedSetOf<String>()
    val selectedCollections = linkedSetOf<String>()
    val selectedOrientations = linkedSetOf<String>()

    /** The next refresh shows the lists cached for its keys without asking again. */
    var restoreFromCache = false

    /** The test key of the search field. */
    open val searchContentDescription: String get() = ""

    /** The width of a cell: the thumbnail version at least this wide is shown. */
    val thumbSize: Int get() = resources.displayMetrics.widthPixels / spanCount

    val brandKitContext: BrandKitContext
        get() = arguments?.getInt("argBrandKitContext", -1)?.takeIf { it > -1 }?.let { BrandKitContext.values()[it] }
            ?: BrandKitContext.libraryDefault()

    val mediaPickingFlow: MediaPickingFlow?
        get() = arguments?.getString("argMediaPickingFlow")?.let { MediaPickingFlow.valueOf(it) }

    /** Brand kit assets came with the last licence. */
    var selectionFlag = false

    /** Marketplace pages are parsed by [OnlineElementPickerFetchFromMarketplace]. */
    override fun parseElements(jaData: JSONArray, joResult: JSONObject?, isDataWrapped: Boolean): List<EditorElement> = emptyList()

    open val hasMorePages: Boolean get() = paginationData(dataKey).hasMore

    override fun hasMorePages() = hasMorePages

    override fun fetchItems(refresh: Boolean) = fetchMarketplaceElements(refresh, query, OnlineElementPickerFetchItems(this, refresh)::invoke)

    /** Fetches a page of the marketplace's elements matching [searchQuery] for the current key; [callback] gets them (null: failed). */
    fun fetchMarketplaceElements(refresh: Boolean, searchQuery: String, callback: (List<MediaItem>?) -> Unit) {
        val key = dataKey
        val pagination = paginationData(key)
        val page = if (refresh) 1 else pagination.page + 1
        lifecycleScope.launch {
            if (searchFilters == null)
                searchFilters = SearchOptions.SearchFilters.from(Dorderio.remoteConfig()?.optJSONObject("marketplace"))
            val response = Dorderio.repository.execute<Any>(buildSearchUrl(searchQuery, limit, page))
            OnlineElementPickerFetchFromMarketplace(searchEndpoint, refresh, pagination, this@OnlineElementPicker, key, callback)(response)
        }
    }

    /** The marketplace request of a page ([lastPage], from 1) of [searchQuery]. */
    open fun buildSearchUrl(searchQuery: String, limit: Int, lastPage: Int) = defaultSearchUrl(searchQuery, limit, lastPage)

    fun defaultSearchUrl(searchQuery: String, limit: Int, lastPage: Int) =
        "$searchEndpoint?query=${URLEncoder.encode(searchQuery, "utf-8")}&page=$lastPage&limit=$limit"

    /** What is searched when nothing is typed: the kind of element the endpoint lists. */
    fun defaultQuery() = query.ifEmpty { searchEndpoint.substringAfterLast('/').lowercase() }

    fun isSearchActive() = query.isNotEmpty()

    /**
     * The stock providers and their collections (the remote config's "shutterstock" "providers", a provider's collection
     * names; photodexia, the app's own, when it names none); the first load selects them all. [callback] gets whether
     * there are providers to search.
     */
    fun loadSearchOptions(callback: (Boolean) -> Unit) {
        if (Cache.providerCollections.isEmpty()) {
            val providers = Dorderio.remoteConfig()?.optJSONObject("shutterstock")?.optJSONObject("providers")
            providers?.keys()?.forEach { provider ->
                val collections = providers.optJSONArray(provider)
                Cache.providerCollections[provider] = (0 until (collections?.length() ?: 0)).map { collections!!.getString(it) }
            }
            if (Cache.providerCollections.isEmpty()) Cache.providerCollections["photodexia"] = emptyList()
        }
        if (selectedProviders.isEmpty()) {
            selectedProviders += Cache.providerCollections.keys
            Cache.providerCollections.values.flatten().mapTo(selectedCollections) { collectionKey(it) }
        }
        SearchOptions(this).load(getActiveCompany()?.roles.orEmpty().toSet()) { callback(it && Cache.providerCollections.isNotEmpty()) }
    }

    /** A collection's key in the search's collection filter. */
    fun collectionKey(name: String) = name.lowercase().replace(' ', '_')

    /**
     * Fetches an offset page of the app's own elements at [endpoint] ([filter] its where-parameters, the category's
     * elements when one is chosen), paged under [dataKey]; [callback] gets the response (null: failed).
     */
    fun fetchElements(refresh: Boolean, endpoint: String, filter: String, dataKey: String, callback: (JSONObject?) -> Unit) {
        val from = if (refresh) 0 else paginationData(dataKey).offset
        val categoryFilter = if (category.isEmpty()) "" else "&where[category]=${URLEncoder.encode(category, "utf-8")}"
        FirestarterK<JSONObject>(lifecycleScope, "$endpoint?from=$from&limit=$limit$filter$categoryFilter") { callback(it.result) }
    }

    /** The lists of the current key were loaded in this session (the marketplace's one by default). */
    open fun hasPendingData(dataKey: String) = hasCachedData(dataKey)

    /** Everything listed for the current key (the marketplace's list by default). */
    open fun allItems(): List<MediaItem> = Cache.mediaLists[dataKey] ?: emptyList()

    override fun getCache(): List<MediaItem>? = allItems().takeIf { hasPendingData(dataKey) }

    override fun addItems(position: Int, items: Collection<MediaItem>) = addItemsAt(position, items)

    open fun addItemsAt(position: Int, items: Collection<MediaItem>) = super.addItems(position, items)

    fun currentItems(): List<MediaItem> = items

    fun showLoading() = startRefreshing()

    fun finishFetching() = finishRefresh()

    fun resetItems() = showEmpty()

    fun replaceItems(items: List<MediaItem>) = setItems(items)

    override fun searchFor(query: String) {
        this.query = query
        fetchItems(true)
    }

    /** Shows the search field: the keyboard's search action searches what was typed. */
    override fun initializeViews(savedInstanceState: Bundle?) {
        super.initializeViews(savedInstanceState)
        requireView().findViewById<View>(R.id.llSearch).visibility = View.VISIBLE
        requireView().findViewById<EditText>(R.id.etSearch).apply {
            setText(query)
            contentDescription = searchContentDescription
            onFocusChangeListener = OnlineSearchBoxFocusListener()
            setOnEditorActionListener { v, actionId, _ ->
                (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) searchFor(v.text.toString().trim()) }
            }
        }
        requireView().findViewById<View>(R.id.bClearSearch).setOnClickListener(OnlineSearchBoxClickListener())
    }

    fun onRefreshFinished() = finishRefresh()

    fun recordRefresh(dataKey: String) = markCached(dataKey)

    /** The first pick asks for the stock licence to be accepted. */
    override fun onItemClicked(item: MediaItem, v: View, position: Int) {
        if (getUserPreferences().getLong("prefsKeyTimeAcceptedShutterstockLicense", 0L) == 0L) {
            val timeShownLicense = System.currentTimeMillis()
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.stock_license_title)
                .setMessage(R.string.stock_license_message)
                .setPositiveButton(R.string.accept) { dialog, _ -> OnlineElementPickerSelect(timeShownLicense, this, item, v, position)(dialog) }
                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .show()
        } else
            selectItem(item, v, position)
    }

    /** Obtains the licence of [item] (refused for an unpaid one) and hands on what it became. */
    fun selectItem(item: MediaItem, view: View, position: Int) {
        lifecycleScope.launch {
            val assets = try {
                Dorderio.paymentRepository.obtainLicenseFor(item, brandKitContext)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                if (isAlive()) handleError()
                return@launch
            }
            selectionFlag = assets.isNotEmpty()
            val activity = if (isAlive()) requireActivity() else return@launch
            OnlineElementPickerProceed(this@OnlineElementPicker, item, activity, assets)()
        }
    }

    /** The item is licensed: it no longer counts as to be paid. */
    fun onItemLicensed(item: MediaItem) {
        item.paid = false
    }

    /** The picker's button clicks (OnlineElementPickerClickListener): its clear button empties the search. */
    object ClickHandlers {
        @JvmStatic
        fun handleClick(view: View) = OnlineSearchBox.DefaultImpls.handleClick(view)
    }
}
