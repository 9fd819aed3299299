package com.dorderio.core.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.SearchView
import com.dorderio.core.R
import com.dorderio.core.util.Searchable

/**
 * A container whose screen can be searched: while [isSearchEnabled], the toolbar has a search field that hands
 * its queries to the shown screen when that is [Searchable]. A [layoutId] that is set replaces the container's
 * layout; [setupViews] binds its views.
 */
open class SearchContainerActivity : ContainerActivity() {
    open val isSearchEnabled: Boolean get() = true

    override fun layoutResId() = layoutId.takeIf { it != 0 } ?: super.layoutResId()

    /** Binds the layout's views once it is set. */
    open fun setupViews(savedInstanceState: Bundle?) = Unit

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        setupViews(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val searchable = currentScreen() as? Searchable
        if (isSearchEnabled && searchable != null)
            menu.add(R.string.search).apply {
                setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
                actionView = SearchView(this@SearchContainerActivity).apply { setOnQueryTextListener(searchable) }
                setOnActionExpandListener(searchable)
            }
        return super.onCreateOptionsMenu(menu)
    }
}
