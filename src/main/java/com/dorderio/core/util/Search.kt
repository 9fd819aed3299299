/*
 * Connects a toolbar search action and its SearchView to the active screen, when that screen
 * implements Searchable; the screen is looked up again on each access from the implementing
 * activity or fragment. initMenu must run when the menu is built. It finds the search and
 * placeholder items, attaches the listeners, shows search only for a searchable screen and
 * restores that screen's saved query. Typed text goes through onQueryTextChange, which stores
 * queryText and, if the screen does not handle it, loads suggestions after a delay. Submissions go
 * through submitQuery, and suggestion clicks pick a Submit mode; both text paths lock on the
 * implementing object.
 */
package com.dorderio.core.util

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuItemCompat
import com.dorderio.core.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.runDelayed
import com.dorderio.core.base.string
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.view.ArrayAdapterSearchView
import com.dorderio.core.view.SuggestionAdapter
import kotlin.text.Regex

interface Search : SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener, SearchView.OnSuggestionListener {
    var queryText: String
    val searchable: Searchable?
        get() {
            // The screen is resolved on every read, so the result can differ between calls. It is
            // null unless the implementer is a ToolbarActivity or ScreenFragment whose screen
            // implements Searchable.
            val fragment: ScreenFragment? = when (this) {
                is ToolbarActivity -> currentScreen()
                is ScreenFragment -> activeScreen
                else -> null
            }
            return fragment as? Searchable
        }
    var searchAction: MenuItem?
    var placeholder: MenuItem?
    val searchView: SearchView?
    fun initMenu(showSearch: Boolean, menu: Menu, queryHint: Int = android.R.string.search_go, contentDescription: String? = null, srcTextDescription: String? = null) {
        placeholder = menu.findItem(R.id.placeholder)
        searchAction = menu.findItem(R.id.search)

        searchAction?.let { searchAction ->
            contentDescription?.let { MenuItemCompat.setContentDescription(searchAction, it) }

            (searchAction.actionView as? SearchView)?.let { searchView ->
                onSearchViewReady(searchView)

                searchView.layoutParams = ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                searchView.queryHint = string(queryHint)

                srcTextDescription?.let {
                    searchView.findViewById<View?>(R.id.search_src_text)?.contentDescription = it
                }

                searchView.setOnQueryTextListener(this@Search)
            }

            searchAction.setOnActionExpandListener(this@Search)
        }

        // A Searchable whose isSearchable is false counts as none, so the search item hides and
        // the placeholder may show, depending on isSearchButtonVisible.
        val searchable = searchable?.takeIf { it.isSearchable }

        searchAction?.isVisible = searchable != null
        placeholder?.isVisible = searchable == null && isSearchButtonVisible()

        searchView?.setOnSuggestionListener(this)

        // With no searchable screen, onQueryTextSubmit(null) resets the search. With a saved
        // query, the action is expanded and the text is restored without submitting (false), and
        // focus is then cleared.
        if (searchable == null)
            onQueryTextSubmit(null)
        else if (searchable.searchQuery.isNotEmpty()) {
            searchAction?.expandActionView()

            searchView?.apply {
                if (isIconified)
                    isIconified = false

                setQuery(searchable.searchQuery, false)
                clearFocus()
            }
        }
    }

    fun isSearchEnabled(): Boolean {
        val fragment: ScreenFragment? = when (this) {
            is ToolbarActivity -> currentScreen()
            is ScreenFragment -> activeScreen
            else -> null
        }
        // Uses the same screen lookup as searchable but asks hasSearch instead, and gives false
        // when there is no screen.
        return fragment?.hasSearch() ?: false
    }

    fun isSearchButtonVisible(): Boolean

    fun onSearchViewReady(searchView: SearchView)

    fun onActionCollapse(item: MenuItem): Boolean {
        // Captured before the collapse handling runs, so the delayed block below can compare it
        // with the later value.
        val mainProgressVisibility = (this as? ToolbarActivity)?.mainProgressVisibility

        searchable?.let { searchable ->
            if (searchable.searchQuery.isNotEmpty())
                onQueryTextSubmit(null)
        }

        if (mainProgressVisibility != null) {
            // Restore the previous main progress visibility, unless it only went from gone to invisible
            runDelayed(0) {
                val currentVisibility = (this@Search as? ToolbarActivity)?.mainProgressVisibility

                // Example: if it was GONE and is now INVISIBLE, it is left alone; if it was
                // VISIBLE and is now GONE, VISIBLE is restored.
                if (mainProgressVisibility != currentVisibility && (mainProgressVisibility != View.GONE || currentVisibility != View.INVISIBLE))
                    (this@Search as? ToolbarActivity)?.mainProgressVisibility = mainProgressVisibility
            }
        }

        // With no searchable screen, true lets the collapse go ahead.
        return searchable?.onMenuItemActionCollapse(item) ?: true
    }

    fun onActionExpand(item: MenuItem): Boolean {
        // Focus is requested in a post, so it runs after the expansion is handled rather than
        // inside this callback.
        searchView?.post { searchView?.requestFocus() }
        return searchable?.onMenuItemActionExpand(item) ?: true
    }

    override fun onQueryTextChange(s: String?): Boolean {
        synchronized(this) {
            // Null becomes an empty string and surrounding spaces are dropped, so " ab " is stored
            // and passed on as "ab".
            val trimmedInput = s?.trim() ?: ""
            var processed = false
            queryText = trimmedInput

            searchable?.let { searchable ->
                processed = searchable.onQueryTextChange(trimmedInput)

                if (!processed) {
                    searchable.onQueryNotHandled()

                    // After 200 ms, suggestions load only if queryText still equals this input and
                    // the same screen is still searchable. Typing "a" then "ab" within that time
                    // skips "a", which debounces fast typing.
                    runDelayed(200) {
                        if (trimmedInput == queryText && searchable == this@Search.searchable) {
                            (searchView as? ArrayAdapterSearchView)?.takeIf { it.context != null }?.let { searchView ->
                                searchable.requestSuggestions(trimmedInput)

                                val suggestions = searchable.getSuggestions(trimmedInput)

                                // A null result leaves the current adapter in place; otherwise a
                                // new SuggestionAdapter replaces it.
                                if (suggestions != null) {
                                    searchable.onSuggestionsLoaded()
                                    searchView.setAdapter(SuggestionAdapter(searchView.context, trimmedInput, suggestions, false))
                                }
                            }
                        }
                    }
                }
            }

            return processed
        }
    }

    /**
     * Tells onSuggestionItemClick what a tapped suggestion does: submit the suggestion text,
     * submit the typed text through onQueryTextSubmit or through submitQuery, or do nothing.
     */
    enum class Submit {
        SUGGESTION,
        QUERY_FROM_BUTTON,
        QUERY,
        NOTHING
    }

    companion object {
        // Matches bracketed parts, which are stripped from a suggestion before it is submitted
        val BRACKETS_REGEX by lazy { Regex("[\\[({⟨（].*?[])}⟩）]") }
    }

    fun onSuggestionItemClick(position: Int) {
        val suggestion = (searchView as? ArrayAdapterSearchView)?.adapter?.getItem(position)

        // Falls back to SUGGESTION when there is no item at that position or no searchable screen.
        val submit = suggestion?.let { searchable?.getSubmitForSuggestion(it) } ?: Submit.SUGGESTION

        when (submit) {
            Submit.SUGGESTION -> {
                val string = suggestion?.toString() ?: ""

                if (string.isNotEmpty())
                    // Bracketed parts are removed lazily, so "Apple (fruit)" submits "Apple". An
                    // empty suggestion submits nothing but is still passed to
                    // onSuggestionSelected.
                    submitQuery(BRACKETS_REGEX.replace(string, "").trim(), false)

                searchable?.onSuggestionSelected(string)
            }
            Submit.QUERY_FROM_BUTTON -> onQueryTextSubmit(queryText)
            Submit.QUERY -> submitQuery(queryText, false)
            Submit.NOTHING -> {}
        }
    }

    /**
     * sneak chooses onQueryTextSubmitted over onQueryTextSubmit. If the screen already has this
     * query, nothing is submitted and false is returned, but queryText is still updated and focus
     * is cleared.
     */
    fun submitQuery(query: String?, sneak: Boolean): Boolean {
        synchronized(this) {
            val trimmedInput = query?.trim() ?: ""
            var processed = false
            queryText = trimmedInput

            searchable?.let { searchable ->
                if (searchable.searchQuery != trimmedInput) {
                    processed = if (sneak)
                        searchable.onQueryTextSubmitted(trimmedInput)
                    else
                        searchable.onQueryTextSubmit(trimmedInput)

                    if (processed) {
                        // Only a handled submit collapses the view and writes the text back,
                        // without submitting it again.
                        searchView?.apply {
                            isIconified = true
                            setQuery(trimmedInput, false)
                        }
                    }
                }
            }

            searchView?.clearFocus()

            return processed
        }
    }

    /**
     * Left to implementers; initMenu and onActionCollapse call it with null to clear the search.
     */
    override fun onQueryTextSubmit(query: String?): Boolean

}
