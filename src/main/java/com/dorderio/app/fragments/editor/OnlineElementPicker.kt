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

    /** The data key of the current search. */
    val dataKey: String get() = "$searchEndpoint?query=$query"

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

    override fun hasMorePages() = paginationData(dataKey).hasMore

    override fun fetchItems(refresh: Boolean) {
        val key = dataKey
        val pagination = paginationData(key)
        val page = if (refresh) 1 else pagination.page + 1
        lifecycleScope.launch {
            if (searchFilters == null)
                searchFilters = SearchOptions.SearchFilters.from(Dorderio.remoteConfig()?.optJSONObject("marketplace"))
            val response = Dorderio.repository.execute<Any>("$searchEndpoint?query=${URLEncoder.encode(query, "utf-8")}&page=$page&limit=$limit")
            OnlineElementPickerFetchFromMarketplace(searchEndpoint, refresh, pagination, this@OnlineElementPicker, key, OnlineElementPickerFetchItems(this@OnlineElementPicker, refresh)::invoke)(response)
        }
    }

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
}
