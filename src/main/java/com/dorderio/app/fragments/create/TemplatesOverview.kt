/*
 * Shows the create flow's template sections, one row per cached format category, each titled and
 * with a see-all button. Sections are built from the cached categories: a network refresh only
 * reloads formats and then rebuilds the list from the cache, or shows an error. A formats-changed
 * event starts a section refresh, and a row flagged as just finished propagating updates its title
 * in a coroutine tied to this fragment.
 */
package com.dorderio.app.fragments.create

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.fragments.template.TemplateSection
import com.dorderio.app.model.Event
import com.dorderio.app.model.HomeSection
import com.dorderio.app.model.HomeSectionType
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.utilities.showError
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.withArgs
import com.dorderio.pdf.R
import kotlinx.coroutines.launch

/**
 * The template sections of the create flow (Screen.TEMPLATES_OVERVIEW), one per campaign or format standing alone,
 * each titled and with "see all" (SeeAllClick) opening its formats or templates.
 */
class TemplatesOverview : RecyclerScreenFragment<HomeSection>() {
    override val screen = Screen.TEMPLATES_OVERVIEW

    val repository get() = Dorderio.formatsRepository

    val sections: List<HomeSection> get() = items

    /** Only the own company's formats are asked for ("argOwnCompanyOnly"). */
    val ownCompanyOnly get() = arguments?.getBoolean("argOwnCompanyOnly") == true

    /** The screen that opened this overview ("argParentScreen"), if any. */
    fun parentScreen(): Screen? = arguments?.getString("argParentScreen")?.let { Screen.valueOf(it) }

    /** A screen opened from the overview knows the overview as its parent. */
    fun <F : Fragment> F.withOverviewArgs(): F = withArgs("argParentScreen" to screen.name)

    /**
     * Each cached category becomes a TEMPLATES section whose id is kept twice: as a string for
     * matching in bind, and as a Long only when it is a Number. For example, id 42 gives "42" and
     * 42L, while a string id gives a null Long.
     */
    override fun getCache(): List<HomeSection> = loadCachedFormats(this).map { category ->
        HomeSection(HomeSectionType.TEMPLATES, category.title, category.id?.toString(), (category.id as? Number)?.toLong())
    }

    override fun refreshFromNetwork() {
        lifecycleScope.launch {
            val loaded = loadFormatsFromNetwork(this@TemplatesOverview).success
            // The load suspends, so the fragment may be gone by now; items and views are then left
            // alone.
            if (!isAlive()) return@launch
            // The list is rebuilt from getCache, so it shows whatever the cache holds after the
            // load.
            if (loaded) setItems(getCache()) else showError()
        }
    }

    fun refreshSections() = refreshFromNetwork()

    fun refreshItem(position: Int) = recyclerView.adapter?.notifyItemChanged(position)

    val sizeRepository get() = repository.sizeRepository

    fun setProgressVisibility(visibility: Int) {
        // Any value other than VISIBLE hides the progress, GONE and INVISIBLE alike.
        if (visibility == View.VISIBLE) toolbarActivity?.showProgress(getString(R.string.processing)) else toolbarActivity?.hideProgress()
    }

    override fun onEventMainThread(event: Event) {
        if (event.name == "cmdNotifyFormatsChanged") RefreshSectionsAction(this)()
    }

    override fun getItemLayoutId(viewType: Int) = R.layout.item_template_section

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<HomeSection> = TemplateSectionViewHolder(v)

    inner class TemplateSectionViewHolder(v: View) : ItemViewHolder(v) {
        val titleTextView = v.findViewById<TextView>(R.id.tvTitle)!!
        // -1 until the first bind, then the position this holder was last bound to.
        var currentPosition = -1
        var templateSection: TemplateSection? = null

        override fun bind(position: Int, item: HomeSection) {
            currentPosition = position
            titleTextView.text = item.label
            // The format is null when no cached category has the same id string or the match is
            // not a LayoutFormat. A section with a null campaign id matches the first category
            // whose id is also null.
            templateSection = TemplateSection(item.label.orEmpty(), repository.categories().find { it.id?.toString() == item.campaignIdString } as? LayoutFormat)
            // The click passes the position captured at this bind, so a row moved without a rebind
            // reports its old position.
            itemView.findViewById<View>(R.id.bSeeAll).setOnClickListener { SeeAllClick(this@TemplatesOverview, this)(position) }
            if (item.justFinishedPropagating)
                lifecycleScope.launch { updateTemplateSectionTitle(item, position, this@TemplateSectionViewHolder, this@TemplatesOverview) }
        }
    }
}
