/*
 * A searchable, paged list of MLS results that runs a company search request and lets the user
 * pick one result, which is then handed on through an event and, inside the editor, to a nested
 * text or photo picker screen. The search text and search type come from arguments, saved state
 * and event-bus commands, and both are folded into dataKey, so each search gets its own cache
 * entry and staleness flag. fetchItems builds the request, fills Cache.mlsResults and updates the
 * list only while the search is unchanged. setItems restores the scroll to the selected result and
 * can auto-select a lone result.
 */
package com.dorderio.app.fragments.create

import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppEnvironment
import com.dorderio.app.RequestSession
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.EditorActivity
import com.dorderio.app.fragments.editor.LockableRecyclerScreenFragment
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.*
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.model.NetworkResult
import com.dorderio.app.utilities.*
import com.dorderio.app.widget.PlaceholdersPanel
import com.dorderio.core.base.*
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.*
import com.dorderio.pdf.R
import kotlinx.coroutines.CancellationException
import com.google.android.material.snackbar.Snackbar
import org.json.JSONArray

class Mls : LockableRecyclerScreenFragment<MlsResult>(), PlaceholdersGroupForm {
    override val screen = Screen.MLS
    private var type = TemplatePlaceholdersGroupType.MLS

    override var hasBlockingError = false

    private var campaignId: Long = -1

    private var currentSearch = ""
    private var searchType: String? = null

    /**
     * Id of the chosen result; it drives SELECTED_VIEW in getItemViewType and survives recreation
     * through onSaveInstanceState.
     */
    private var selectedId: String? = null

    /**
     * True only when created without saved state, so the scroll to the selected result happens
     * once, on the first non-null item set.
     */
    private var firstTimeSettingItemsSinceCreation = false

    override var hasEmptyValues = false

    /**
     * Armed when the search is seeded from an external reference id, and cleared once any
     * non-empty result list arrives.
     */
    private var autoSelectSingleResult = false

    override val layoutId: Int
        get() = R.layout.fragment_mls

    /**
     * Each search has its own cache and staleness; e.g. type MLS, key list_key and text 123 give
     * "<base>_MLS_list_key_123".
     */
    override val dataKey: String
        get() = "${super.dataKey}_${type}_${searchType}_${currentSearch}"

    /**
     * The empty view appears only after something has been searched, not for a blank search.
     */
    override val showEmptyView: Boolean
        get() = currentSearch.isNotEmpty() && super.showEmptyView

    /**
     * One column on a phone in portrait, two on tablets or in landscape.
     */
    override val spanCount: Int
        get() = if (!isTablet && !isLandscape) 1 else 2

    override val doInitialRefreshFromNetwork: Boolean
        get() {
            // With a search ready, the initial refresh follows the base rule; without one it is
            // still needed in the text picker when the feed texts are absent or stale.
            if (currentSearch.isNotEmpty() && searchType != null && super.doInitialRefreshFromNetwork)
                return true

            // The text picker also needs the company's text assets
            return parentContainer() !is PlaceholdersPanel && parentScreen()?.screen == Screen.PULL_OUT_TEXT_PICKER &&
                (Cache.companyTexts?.get("feed") == null || isDataStale(BrandKitText::class.java.name + "feed"))
        }

    override fun getItemViewType(position: Int) = if (items[position].id == selectedId) SELECTED_VIEW else 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The element type is stored as an enum ordinal, so an index outside values() throws here.
        type = TemplatePlaceholdersGroupType.values()[requireArguments().getInt("argElementType")]
        campaignId = requireArguments().getLong("argCampaignId", campaignId)

        // Saved state wins over arguments, so text typed after opening survives recreation.
        currentSearch =
            savedInstanceState?.getString("text")
                ?: arguments?.getString("text") ?: ""

        searchType = savedInstanceState?.getString("argSearchType")
            ?: requireArguments().getString("argSearchType")

        // With no explicit search type, prefer "list_key" when only an external reference id is
        // known, seeding the search with that id; otherwise take the first configured key, or
        // leave null when the company has none, in which case fetchItems does nothing.
        if (searchType == null) {
            val externalReferenceId = nullIfEmpty(requireArguments().getString("argExternalReferenceId"))
            var defaultKey: String? = null

            if (currentSearch.isEmpty() && externalReferenceId != null) {
                defaultKey = getActiveCompany()?.mlsSearchTypes?.keys?.find { it == "list_key" }

                if (defaultKey != null) {
                    autoSelectSingleResult = true
                    currentSearch = externalReferenceId
                }
            }

            searchType = defaultKey ?: getActiveCompany()?.mlsSearchTypes?.keys?.firstOrNull()
        }

        selectedId = savedInstanceState?.getString("argMlsResultId")
            ?: requireArguments().getString("argMlsResultId")

        firstTimeSettingItemsSinceCreation = savedInstanceState == null
    }

    override fun setItems(items: Collection<MlsResult>?) {
        super.setItems(items)

        if (items == null)
            return

        lifecycleScope.launchSafely {
            if (firstTimeSettingItemsSinceCreation && selectedId != null) {
                // Scroll to the previously selected result
                recyclerView().post {
                    if (getFirstVisiblePosition() == 0) {
                        val selectedIndex = items.indexOfFirst { it.id == selectedId }
                        scrollToPosition(positionOf(selectedIndex), 0)
                    }
                }
            }

            firstTimeSettingItemsSinceCreation = false

            if (autoSelectSingleResult) {
                // Selects only when exactly one result came back, without the open animation.
                items.singleOrNull()?.let { selectResult(0, it, animate = false) }
            }

            // An empty result keeps auto-select armed so a later non-empty load can still trigger
            // it.
            if (items.isNotEmpty())
                autoSelectSingleResult = false
        }
    }

    override fun onItemClick(v: View, position: Int) {
        selectResult(position)
    }

    /**
     * View type -1 keeps the base class layout and holder; every other type uses this screen's
     * rows.
     */
    override fun getItemLayoutId(viewType: Int) = when (viewType) {
        -1 -> super.getItemLayoutId(viewType)
        SELECTED_VIEW ->  R.layout.item_mls_result_selected
        else -> R.layout.item_mls_result
    }

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<MlsResult> =
        if (viewType == -1) super.createViewHolder(v, viewType) else ViewHolder(v)

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        recyclerView().run {
            val padding = dpToPxInt(8)
            // Start, top and end get 8dp; the bottom uses the automation_vertical_padding
            // dimension.
            setPadding(padding, dpToPx(8f).toInt(), dpToPx(8f).toInt(), dimensionPixelSize(R.dimen.automation_vertical_padding))
        }
    }

    /**
     * A blank search never counts as stale, so no refresh is forced for it.
     */
    override fun isDataStale(dataKey: String) = currentSearch.isNotEmpty() && super.isDataStale(dataKey)

    override fun getCache(): List<MlsResult> = Cache.mlsResults[dataKey] ?: emptyList()

    override fun fetchItems(refresh: Boolean) {
        // Without text and a search type there is nothing to request, so only the spinner is
        // stopped.
        if (currentSearch.isEmpty() || searchType == null) {
            stopRefreshing()
            return
        }

        // On a refresh in the text picker, the company feed texts are loaded first; on success
        // this method runs again with refresh true, on error a snackbar shows and refreshing
        // stops, and other results are ignored.
        if (refresh && (parentContainer() !is PlaceholdersPanel && parentScreen()?.screen == Screen.PULL_OUT_TEXT_PICKER)) {
            if (Cache.companyTexts?.get("feed") == null ||
                isDataStale(BrandKitText::class.java.name + "feed")
            ) {
                lifecycleScope.launchSafely {
                    when (val result = repository.fetchAssets(
                        BrandKitContext.COMPANY_ASSETS, BrandKitAssetType.TEXT,
                        destination = activity,
                        folderNames = arrayOf("feed")
                    )) {
                        is NetworkResult.Success -> fetchItems(true)
                        is NetworkResult.Error -> {
                            showSnackbar(result.message, Snackbar.LENGTH_LONG, color(R.color.error), getString(R.string.ok)) {}
                            stopRefreshing()
                        }
                        else -> {}
                    }
                }
                return
            }
        }

        if (refresh) {
            // The list and detail field sets used by MlsResult are reset from the company, or the
            // defaults, before new results are parsed.
            getActiveCompany()?.let { activeCompany ->
                MlsResult.run {
                    setListFields(activeCompany.mlsListFields ?: MlsResult.defaultListFields())
                    setDetailFields(activeCompany.mlsDetailFields ?: MlsResult.defaultDetailFields())
                }
            }
        }

        // Captured now so the callback can tell whether the search changed while the request was
        // in flight.
        val dataKey = this.dataKey
        val pagination = paging(this)

        // For company 5, no campaign, text "12 Main" and key list_key on refresh, this requests
        // brand/companies/5/search?search_term=12%20Main&search_key=list_key&offset=1; offset
        // carries a 1-based page number, not an item count.
        FirestarterK<JSONArray>(
            lifecycleScope,
            "brand/companies/%s/search".format(getActiveCompanyId()) + "?" +
                    "${if (campaignId < 0) "" else "campaign_id=$campaignId&"}" +
                    "search_term=${Uri.encode(currentSearch)}&search_key=$searchType&" +
                    "offset=${(if (!refresh) pagination.page else 0) + 1}",
            doNotAppendCredentials = RequestSession.token() == null
        ) { response ->
            val results = response.result ?: if (response.code == 204) JSONArray() else null

            if (results == null) {
                stopRefreshing()

                if (isVisibleToUser)
                    showError()
            } else {
                // A refresh restarts pagination before this page is counted.
                if (refresh) {
                    markDataFresh(dataKey)
                    pagination.offset = 0
                    pagination.page = 0
                }

                pagination.offset = pagination.offset + results.length()
                pagination.page = pagination.page + 1
                // Paging ends as soon as a page comes back empty.
                pagination.hasMore = results.length() > 0

                val items = results.mapObjectsTo(ArrayList()) { MlsResult(it) }

                // A refresh replaces the cached list; a further page is appended to the cached
                // list only if one exists.
                if (refresh)
                    Cache.mlsResults.put(dataKey, items)
                else
                    Cache.mlsResults[dataKey]?.addAll(items)

                // Results for a search that has since changed stay cached under their old key but
                // are not shown.
                if (dataKey == this.dataKey) {
                    if (refresh)
                        setItems(items)
                    else
                        addItems(this.items.size, items)

                    stopRefreshing()
                }
            }
        }
    }

    override fun onEventMainThread(event: Event) {
        // Events with id 0 or arriving while hidden are ignored; repeating the same text with
        // results already shown is skipped unless flag forces it.
        if (event.command == "cmdNewSearchString" && event.id != 0 && isVisibleToUser) {
            if (items.isNotEmpty() && currentSearch == event.text && event.flag != true)
                return

            // A forced search first leaves any open child picker so the new results are visible.
            if (event.flag == true && childFragmentManager.backStackEntryCount > 0)
                navigateBack()

            currentSearch = event.text!!
            refresh()
        } else if (event.command == "cmdShowSearchOptions" && isVisibleToUser) {
            val searchTypes = getActiveCompany()?.mlsSearchTypes ?: return

            // Each title's resource name is the part of the example before the first colon with
            // dots removed; if lookup fails the raw key is shown and the failure reported, while
            // cancellation is rethrown so coroutine cancellation still works.
            val titles = searchTypes.entries.mapTo(ArrayList()) { (type, example) ->
                try {
                    resourceString(example.split(':')[0].replace(".", "").toResourceId("string"))
                } catch (e: Throwable) {
                    if (e is CancellationException)
                        throw e

                    ErrorReporter.report(Exception("String for search type $type $example not found", e))
                    type
                }
            }

            createListDialog(null, titles) {
                // The tapped index maps back to a key through the same map's key order used to
                // build the titles.
                searchType = searchTypes.keys.toList()[it]

                Event("cmdSearchTypeSelected", searchType, hashCode(), flag = true).send()
            }.display()
        } else
            super.onEventMainThread(event)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys match the ones read back in onCreate.
        outState.putString("text", currentSearch)
        outState.putString("argSearchType", searchType)
        outState.putString("argMlsResultId", selectedId)
    }

    override fun onVisibilityChanged(isVisibleToUser: Boolean) {
        super.onVisibilityChanged(isVisibleToUser)

        if (isVisibleToUser) {
            // On becoming visible, the current search type and text are broadcast so the shared
            // search controls match this list.
            Event("cmdSearchTypeSelected", searchType, hashCode()).send()
            Event("cmdNewSearchString", currentSearch, hashCode(), payload = screen).send()
        }
    }

    /**
     * The highlight changes only inside a PlaceholdersPanel, while the selection event is always
     * sent; in the editor, a photo picker parent opens the MLS photo picker, and any other parent
     * or none opens the MLS text picker, passing the result as JSON.
     */
    private fun selectResult(position: Int, item: MlsResult = items[position], animate: Boolean = true) {
        if (item.id != selectedId && parentContainer() is PlaceholdersPanel) {
            selectedId = item.id

            notifyItemChanged(position)
        }

        Event("cmdMlsResultSelected", id = hashCode(), payload = item, flag = animate).send()

        if (activity is EditorActivity) {
            val screen = parentScreen()?.screen ?: Screen.PULL_OUT_TEXT_PICKER

            val fragment = (if (screen == Screen.PULL_OUT_PHOTO_PICKER)
                Screen.MLS_PHOTO_PICKER
            else
                Screen.MLS_TEXT_PICKER).create()

            val json = item.toJsonString()

            addChildScreen(
                fragment.withArgs(
                    "item" to json,
                    "argEditorReplaceText" to (arguments?.getBoolean("argEditorReplaceText") == true)
                ),
                R.id.childContainer, if (animate) Transition.OPEN else null, true
            )
            // Locks nested scrolling while the child picker is open.
            Event("cmdToggleNestedScrollingLock", flag = true).send()
        }
    }

    override fun validate() {}

    companion object {
        private const val SELECTED_VIEW = 1
    }

    private inner class ViewHolder(v: View) : ItemViewHolder(v) {
        private val ivImage: ImageView by bind(R.id.ivImage)
        private val tvTitle: TextView by bind(R.id.tvTitle)
        private val tvDescription: TextView by bind(R.id.tvDescription)

        init {
            // Only the bSelect button selects a row; tapping elsewhere does nothing.
            onClick(v.findViewById<View>(R.id.bSelect)) { onItemClick(itemView, it) }
        }

        override fun bindItem(position: Int, item: MlsResult) {
            // Loads the first image, if any, cropped to fit, with a colour placeholder while
            // loading and a placeholder drawable on error.
            loadUriWithView(item.images.firstOrNull()?.url(), ivImage, modification = {
                    it.fit().centerCrop()
                    it.placeholder(ColorDrawable(color(R.color.image_placeholder)))
                        .error(R.drawable.image_placeholder)
            })

            tvTitle.text = item.title
            tvDescription.text = item.description
        }
    }
}
