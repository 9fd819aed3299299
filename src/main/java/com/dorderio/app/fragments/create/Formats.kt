package com.dorderio.app.fragments.create

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.utilities.TemplateAutomation
import com.dorderio.app.utilities.showError
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.withArgs
import com.dorderio.pdf.R
import kotlinx.coroutines.launch

/**
 * The formats of a campaign (Screen.FORMATS; "item" is its format category's id, all formats without it), as
 * "see all" opens them: a search narrows them to the formats that fully match it, and a tap opens the format's
 * templates (Screen.TEMPLATES). Its search suggests the campaigns and formats that match (SearchableTemplates).
 */
class Formats : RecyclerScreenFragment<LayoutFormat>(), SearchableTemplates {
    override val screen = Screen.FORMATS

    override var searchQuery = ""

    override var showAllSuggestions = false

    override var searchText = ""

    override val mustRefresh get() = !Dorderio.formatsRepository.isLoaded()

    override val hostFragment get() = this

    /** The tabs of the pager this screen is shown in, if any. */
    val tabLayout get() = (activity as? com.dorderio.core.base.Pager)?.tabLayout

    override fun refreshFromNetwork(voluntaryRefresh: Boolean, showingSwipeRefreshIndicator: Boolean) = refreshFromNetwork()

    override fun getSuggestions(query: String) = getSuggestionsList(query, Dorderio.formatsRepository.categories())

    override fun onStart() {
        super<RecyclerScreenFragment>.onStart()
        super<SearchableTemplates>.onStart()
    }

    override fun onResume() {
        super<RecyclerScreenFragment>.onResume()
        super<SearchableTemplates>.onResume()
    }

    private val categoryId get() = arguments?.getString("item")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch(block = FormatsOnCreate())
    }

    override fun getCache(): List<LayoutFormat> {
        val repository = Dorderio.formatsRepository
        val formats = repository.categories().find { it.id?.toString() == categoryId }
            ?.let { category -> repository.getFormats().filter(CategoryFormatFilter(category)) }
            ?: repository.getFormats()
        return formats.filter(FormatsFilterPagerFullyMatchingQuery(searchQuery))
    }

    override fun refreshFromNetwork() {
        lifecycleScope.launch(block = FormatsFillPager(this))
    }

    /** Shows the formats, loading them first when none are loaded. */
    suspend fun fillFormats() {
        if (!Dorderio.formatsRepository.isLoaded() && !updateFormats(false)) {
            if (isAlive()) showError()
            return
        }
        if (!isAlive()) return
        if (arguments?.getBoolean("argShowTitle") == true)
            Dorderio.formatsRepository.categories().find { it.id?.toString() == categoryId }?.let { activity?.title = it.title }
        setItems(getCache())
    }

    /** Loads the formats from the server (dropping the cached ones first when [clearCache]); true when they came. */
    suspend fun updateFormats(clearCache: Boolean) = Dorderio.formatsRepository.fetchFormats(clearCache).success

    /** Loads the formats again and shows them. */
    suspend fun refreshFormats(clearCache: Boolean) {
        if (RefreshFormatsTask(this).run()) fillFormats() else if (isAlive()) showError()
    }

    /** The template automation's design requests still waiting, null when there are none. */
    suspend fun pendingAutomation() = TemplateAutomation.pendingDesignRequests().takeIf { it.isNotEmpty() }

    /** Loads the formats again from the server and shows them. */
    suspend fun reloadFormats() = refreshFormats(true)

    /** The formats changed (set up, or one of the user's own added): they show again. */
    override fun onEventMainThread(event: Event) {
        when (event.name) {
            "cmdNotifyFormatsChanged" -> lifecycleScope.launch(block = FormatsOnEventRefresh(this))
            "cmdAddCustomFormat" -> lifecycleScope.launch {
                if (categoryId == "CUSTOM_FORMATS") setItems(FormatsOnEventCustomFormats()(this)) else setItems(getCache())
            }
        }
    }

    override fun onQueryTextChange(newText: String): Boolean {
        super<SearchableTemplates>.onQueryTextChange(newText)
        searchQuery = newText
        setItems(getCache())
        return true
    }

    override fun onQueryTextSubmit(query: String) = onQueryTextChange(query)

    override fun getItemLayoutId(viewType: Int) = R.layout.item_format

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<LayoutFormat> = ViewHolder(v)

    inner class ViewHolder(v: View) : ItemViewHolder(v) {
        private val tvName = v.findViewById<TextView>(R.id.tvName)!!

        override fun bind(position: Int, item: LayoutFormat) {
            tvName.text = item.title
            itemView.setOnClickListener {
                toolbarActivity?.showFragment(Screen.TEMPLATES.create().withArgs("argLayoutFormat" to item.toJson(), "argShowTitle" to true))
            }
        }
    }

    companion object {
        /** Every word of [query] begins a word of the format's name, its size or its category's name. */
        fun fullyMatchesQuery(format: LayoutFormat, query: String) =
            format.formatMatches(query) || format.category?.categoryMatches(query) == true
    }
}
