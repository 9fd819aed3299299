/*
 * Adds template search to a host screen fragment. It builds the suggestion rows shown while a
 * query is typed, limits how many fit on screen, maps a chosen row to a submit action, and starts
 * data refreshes on start and resume. Matching runs on category titles and on each format's title
 * and resolved title and subtitle texts. Choosing the "more" row sets showAllSuggestions and
 * re-runs the query so the list is rebuilt without a limit; collapsing the search menu clears it
 * again. searchText keeps the latest typed text so the delayed analytics check can tell whether
 * the query changed.
 */
package com.dorderio.app.fragments.create

import android.view.MenuItem
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.FormatCategory
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.isMicroApp
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.usesOwnCompany
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.Pager
import com.dorderio.core.base.formattedString
import com.dorderio.core.base.colorOf
import com.dorderio.core.base.displaySize
import com.dorderio.core.base.scaledSize
import com.dorderio.core.base.localizedString
import com.dorderio.core.base.titleText
import com.dorderio.core.base.subtitleText
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.Search
import com.dorderio.core.util.Searchable
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.logException
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.view.SearchMatcher
import com.dorderio.pdf.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

interface SearchableTemplates : Searchable {

    /**
     * When true, getSuggestionsList starts with no row limit.
     */
    var showAllSuggestions: Boolean

    /**
     * Written on every text change and read again one second later by the analytics check.
     */
    var searchText: String

    /**
     * CAMPAIGN and FORMAT are prefixes joined directly to a category or format id to form
     * suggestion ids.
     */
    companion object {
        const val SEARCH_ALL_TEMPLATES = "SEARCH_ALL_TEMPLATES"
        const val MORE_FORMATS = "MORE_FORMATS"
        const val CAMPAIGN = "CAMPAIGN"
        const val FORMAT = "FORMAT"
    }

    val mustRefresh: Boolean
    /**
     * By default a refresh counts as voluntary exactly when mustRefresh is false.
     */
    fun refreshFromNetwork(voluntaryRefresh: Boolean = !mustRefresh, showingSwipeRefreshIndicator: Boolean = false)

    val hostFragment: ScreenFragment

    fun onStart() {
        val hostFragment = hostFragment
        // Returns early when restoredState() is non-null.
        if (hostFragment.restoredState() != null) return

        hostFragment.activity?.lifecycleScope?.launch(backgroundDispatcher()) {
            // When the implementer is a Pager, only the active page checks for a refresh, so
            // sibling pages do not each start one.
            val pager = this@SearchableTemplates as? Pager
            if ((pager == null || pager.isActivePage())) {
                // Refreshes only if no forced refresh is pending and either the formats are
                // outdated or a signed-in user has neither a stored nor a cached paper measure
                // unit.
                if (!mustRefresh && (Dorderio.formatsRepository.isOutdated() || isSignedIn && !getUserPreferences().contains("paper_measure_unit") && Cache.paperMeasureUnit == null)) {
                    // The check runs on the background dispatcher, but refreshFromNetwork is
                    // called on the main dispatcher.
                    withContext(mainDispatcher()) {
                        refreshFromNetwork(true)
                    }
                }
            }
        }
    }

    fun onResume() {
        Dorderio.applicationScope.launch(backgroundDispatcher()) {
            Dorderio.configRepository.refresh()
        }
    }

    /**
     * Returns an empty list for an empty query. extraOptions is changed in place, and the
     * search-all row is appended to it first.
     */
    fun getSuggestionsList(query: String, formatCategories: List<FormatCategory>, extraOptions: MutableList<SearchMatcher.Option> = mutableListOf(), showAllFormats: Boolean = true): List<Any> {
        return mutableListOf<Any>().apply {
            if (query.isNotEmpty()) {
                if (!isMicroApp || showAllFormats || usesOwnCompany()) {
                    extraOptions += SearchMatcher.Option(
                        SEARCH_ALL_TEMPLATES,
                        formattedString(R.string.search_s_in_all_templates, "'$query'"),
                        textColor = colorOf(null, R.color.accent)
                    )
                }

                // Example row limit: display height 1920 and scaled toolbar 168 give (1920 − 336)
                // × 3 / 5 / 48 = 19 rows.
                var max = if (showAllSuggestions) {
                    Int.MAX_VALUE
                } else if (!hostFragment.isTablet && hostFragment.isLandscape) {
                    // A limit of 0 always passes the check below, so phones in landscape get every
                    // row with the extra options placed first.
                    0
                } else {
                    val height = displaySize().y
                    (height - scaledSize(ToolbarActivity.toolbarHeight()).toInt() * 2) * 3 / 5 / 48 // 3/5 of the height left after the bars, rows ~48 high
                }

                // Categories other than "ALL" match by title. Formats are searched only in
                // categories other than "PRINTABLE_FORMATS" whose title or any format matches.
                val suggestions = mutableListOf<SearchMatcher.Option>()

                (formatCategories.asSequence().filter { it.id != "ALL" }.filter { it.title.matchesQuery(query) }).forEach { category ->
                    suggestions += SearchMatcher.Option(
                        CAMPAIGN + category.id,
                        categoryTitle(category),
                        removable = false
                    )
                }

                (formatCategories.asSequence().filter { it.id != "PRINTABLE_FORMATS" }.filter { it.matchesCategory(query) }).forEach { category ->
                    category.formats.asSequence().filter { it.matches(query) }.forEach { format ->
                        suggestions += SearchMatcher.Option(
                            FORMAT + format.id,
                            formatTitleInCategory(format, category),
                            removable = false
                        )
                    }
                }

                // When the limit cannot hold the extras plus one suggestion, the limit is lifted
                // and the extras go at the top instead of the bottom.
                if (max <= extraOptions.size + if (suggestions.isNotEmpty()) 1 else 0) {
                    max = Int.MAX_VALUE
                    addAll(extraOptions)
                }

                // With limit 19, one extra and 30 suggestions, "more" is inserted, making 2
                // extras. The first 17 suggestions are added, and the 2 extras follow below for 19
                // rows.
                if (suggestions.size + extraOptions.size > max) {
                    extraOptions.add(0, SearchMatcher.Option(
                        MORE_FORMATS,
                        localizedString(R.string.more)
                    ))

                    addAll(suggestions.take(max - extraOptions.size))
                } else {
                    addAll(suggestions)
                }

                // Extras were already added above when the limit was lifted, unless all
                // suggestions are being shown.
                if (max < Int.MAX_VALUE || showAllSuggestions)
                    addAll(extraOptions)
            }
        }
    }

    /**
     * A LayoutFormat used as a category with an empty title falls back to its format label.
     */
    fun categoryTitle(category: FormatCategory) =
        if (category !is LayoutFormat || category.title.isNotEmpty()) category.title else category.formatLabel()

    fun formatTitleInCategory(format: LayoutFormat, category: FormatCategory): String {
        val t = format.run { if (title.isEmpty()) formatLabel() else title }
        val cat = category.title
        return formattedString(R.string.s1_s2_in_brackets, t, cat)
    }

    fun FormatCategory.matchesCategory(query: String) =
        title.matchesQuery(query) || formats.matches(query)

    /**
     * Tries the raw title first, then the texts resolved from titleKey and subtitleKey.
     */
    private fun LayoutFormat.matches(query: String): Boolean {
        if (title.matchesQuery(query))
            return true

        if (titleText(titleKey).matchesQuery(query))
            return true

        if (subtitleText(subtitleKey).matchesQuery(query))
            return true

        return false
    }

    private fun List<LayoutFormat>.matches(query: String) = asSequence().any { it.matches(query) }

    fun onBackStackChanged() {
        hostFragment.activity?.setTitle(R.string.select_a_template)
    }

    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        showAllSuggestions = false
        return super.onMenuItemActionCollapse(item)
    }

    override fun onQueryTextChange(newText: String): Boolean {
        searchText = newText
        // Analytics fire only when, one second later, the text is unchanged (ignoring case) and
        // longer than one character.
        runDelayed(1000L) {
            if (searchText.equals(newText, ignoreCase = true) && newText.length > 1) {
                // The CREATE screen, or a null screen name, is reported as "formats".
                val screenName = if (hostFragment.screen != Screen.CREATE) hostFragment.screen?.analyticsName() else null
                Analytics.track("Search ${screenName ?: "formats"}", mapOf("query" to newText))
            }
        }
        return super.onQueryTextChange(newText)
    }

    /**
     * Maps suggestion to Search.Submit.
     */
    override fun getSubmitForSuggestion(suggestion: Any): Search.Submit {
        // A suggestion that is not an Option has a null id and goes to the default mapping.
        return when ((suggestion as? SearchMatcher.Option)?.id) {
            SEARCH_ALL_TEMPLATES -> Search.Submit.QUERY_FROM_BUTTON
            MORE_FORMATS -> {
                showAllSuggestions = true

                (hostFragment.activity as? Search)?.let {
                    // Re-running the current query rebuilds the suggestions now that
                    // showAllSuggestions is true.
                    it.onQueryTextChange(it.queryText)

                    // Waits one unit past suggestionsDelay so the dropdown check runs after the
                    // rebuilt suggestions are posted.
                    runDelayed(suggestionsDelay + 1) {
                        try {
                            val autoComplete = (it.searchView as? com.dorderio.core.view.ArrayAdapterSearchView)?.autoComplete

                            if (autoComplete != null && !autoComplete.isPopupShowing)
                                autoComplete.showDropDown()
                        } catch (e: Throwable) {
                            // Cancellation is rethrown rather than logged, so cancelling the
                            // delayed task still works.
                            if (e is CancellationException) throw e
                            logException(6, e)
                        }
                    }
                }
                // NOTHING keeps the search open so the expanded list stays visible.
                Search.Submit.NOTHING
            }
            else -> super<Searchable>.getSubmitForSuggestion(suggestion)
        }
    }
}
