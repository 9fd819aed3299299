package com.dorderio.core.util

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import com.dorderio.core.fragment.PagerScreenFragment
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.view.SearchMatcher

/**
 * An interface to allow for easily implementing search screens of an [android.app.Activity] or a [Fragment].
 */
interface Searchable : SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener {
    /**
     * The search query associated with this object's [restoreState] and [saveState].
     */
    var searchQuery: String

    /**
     * Suggestions to aid the user with their queries, if any. None by default.
     */
    fun getSuggestions(query: String): List<Any>? = null

    /**
     * Suggestions to aid the user with their queries, if any. None by default.
     */
    fun getSuggestionsArray(query: String): Array<Any>? = null

    /**
     * Asks for suggestions to [query] to be loaded, for [getSuggestions] to give. Nothing by default.
     */
    fun requestSuggestions(query: String) {}

    /** Called when a typed query was not handled by [onQueryTextChange]. Nothing by default. */
    fun onQueryNotHandled() {}

    /** Called when the suggestions asked for were given to the search field. Nothing by default. */
    fun onSuggestionsLoaded() {}

    /**
     * How a selected suggestion is submitted, [Search.Submit.SUGGESTION] by default.
     */
    fun getSubmitForSuggestion(suggestion: Any): Search.Submit = Search.Submit.SUGGESTION

    /**
     * Delay applied to suggestions, 200 by default.
     */
    val suggestionsDelay: Long get() = 200L

    /**
     * Passed to [SearchMatcher.matches] by [matchesQuery], false by default.
     */
    val suggestionsOnlyMatchStartOfWords: Boolean get() = false

    /**
     * Whether this screen can be searched, true by default.
     */
    val isSearchable: Boolean get() = true

    /**
     * Restores [searchQuery] from [savedInstanceState], or from the receiver when there is none.
     */
    fun Bundle?.restoreState(savedInstanceState: Bundle?) {
        // A saved bundle takes precedence over the receiver. A missing key or two null bundles
        // leaves the query empty.
        searchQuery = (savedInstanceState ?: this)?.getString(SEARCH_QUERY, "") ?: ""
    }

    /**
     * Called when a suggestion was selected. Does nothing by default.
     */
    fun onSuggestionSelected(suggestion: String) {}

    /** Forwards to [onQueryTextSubmit] by default. */
    fun onQueryTextSubmitted(query: String) = onQueryTextSubmit(query)

    /**
     * Clears the query of the nearest [Search] host (the activity or a parent fragment), or [searchQuery] when there is
     * none. Returns whether such a host was found.
     */
    fun Fragment.resetSearchInFragment(): Boolean {
        // The activity is checked first. Only when it is not a Search host are parent fragments
        // walked upward, and the nearest one wins.
        var search = activity as? Search
        var parent = parentFragment
        while (search == null && parent != null) {
            search = parent as? Search
            parent = parent.parentFragment
        }
        // Passing true also submits the empty query, so the host's listener runs just as it would
        // for a typed search.
        search?.searchView?.setQuery("", true)
        // Without a host, no view would clear the query, so the local value is reset directly.
        if (search == null) searchQuery = ""
        return search != null
    }

    /**
     * Returning true lets the search action view collapse.
     */
    override fun onMenuItemActionCollapse(item: MenuItem): Boolean = true

    fun String.matchesSearchQuery() = matchesQuery(searchQuery)

    /**
     * Returning true lets the search action view expand.
     */
    override fun onMenuItemActionExpand(item: MenuItem): Boolean = true

    /**
     * Returning false lets the SearchView take its default action for text changes.
     */
    override fun onQueryTextChange(newText: String): Boolean = false

    override fun onQueryTextSubmit(query: String): Boolean

    /**
     * Stores [searchQuery] in [outState].
     */
    fun saveState(outState: Bundle) {
        outState.putString(SEARCH_QUERY, searchQuery)
    }

    /**
     * @see [SearchMatcher.matches]
     */
    fun String.matchesQuery(query: String) = SearchMatcher.matches(this, query, suggestionsOnlyMatchStartOfWords)

    /**
     * Stores [query] and submits it to every ready page that is [Searchable].
     */
    fun PagerScreenFragment.searchPager(query: String, notifyDataSetChanged: Boolean = false): Boolean {
        // The query is stored before the readiness check, so it is kept even when no page receives
        // it.
        this@Searchable.searchQuery = query
        if (isReady()) {
            if (notifyDataSetChanged)
                // Pages are refreshed before the query is submitted to them.
                this.notifyDataSetChanged(true)
            (0 until count).map { pageFragments[it] }.filter { it != null && it.isReady() && it is Searchable }.forEach { page ->
                (page as Searchable).onQueryTextSubmit(query)
            }
        }
        return true
    }

    companion object {
        /**
         * Bundle key shared by saveState and restoreState.
         */
        const val SEARCH_QUERY = "search_query"
    }
}
