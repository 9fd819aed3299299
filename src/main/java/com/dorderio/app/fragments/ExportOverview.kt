/*
 * Shows a project's pages as a horizontal strip of thumbnails in which the user toggles which
 * pages are selected. The selection is a list of adapter positions. It is restored in onCreate,
 * toggled by clicks, and broadcast or received through "cmdPagesSelected" events, and only rows
 * whose state changed are rebound. Project updates and preview-generation results arrive through
 * onEventMainThread. Pages whose preview generation failed are kept in a set so their rows bind a
 * placeholder instead of requesting again.
 */
package com.dorderio.app.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectPage
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.RenderSize
import com.dorderio.app.utilities.hasAnnotator
import com.dorderio.app.utilities.loadPdfPage
import com.dorderio.app.utilities.pagePlaceholder
import com.dorderio.app.utilities.project
import com.dorderio.app.utilities.test.export
import com.dorderio.core.base.currentActivity
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.isSystemInsetRight
import com.dorderio.core.base.localized
import com.dorderio.core.base.setOnApplyWindowInsets
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.argumentsBundle
import com.dorderio.core.util.readArgumentData
import com.dorderio.core.util.setHorizontalPadding
import com.dorderio.core.util.setLeftPadding
import com.dorderio.core.util.setPagePlaceholder
import com.dorderio.core.util.setRightPadding
import com.dorderio.core.util.symmetricDifference
import com.dorderio.pdf.R
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

class ExportOverview : RecyclerScreenFragment<ProjectPage>() {

    override val screen = Screen.EXPORT_OVERVIEW

    override val layoutId: Int
        get() = R.layout.fragment_static_list

    override fun configureLayoutManager() {
        super.configureLayoutManager()
        (layoutManager as LinearLayoutManager).orientation = RecyclerView.HORIZONTAL
    }

    override fun getItemLayoutId(viewType: Int) = R.layout.item_page_export_overview

    override val doInitialRefreshFromNetwork: Boolean
        get() = false

    override val listenForUnbind: Boolean
        get() = true

    private lateinit var project: Project
    /**
     * Holds page ids, not positions. It is backed by a ConcurrentHashMap and is cleared on every
     * onCreateView, so a recreated view tries generation again.
     */
    private val failedGenerationPageIds: MutableSet<Long> = Collections.newSetFromMap(ConcurrentHashMap<Long, Boolean>())

    override fun pages(): List<ProjectPage> = project.pages

    /**
     * Adapter positions of selected pages, replaced in onCreate by the saved or argument list.
     */
    private var selectedPages = mutableListOf<Int>()

    override fun onCreateView(savedInstanceState: Bundle?) {
        // Asks for an opened PDF only for PDF projects with an annotator. The check `isClosed !=
        // false` is true both when no PDF is open and when it is closed, and the reply is matched
        // on this fragment's hashCode.
        if (project.isPdf && hasAnnotator && project.openedPdf?.isClosed != false)
            Event("cmdRequestOpenedPdf", id = hashCode(), project = project).send()

        super.onCreateView(savedInstanceState)

        export.smallPageList.set(recyclerView)

        failedGenerationPageIds.clear()

        recyclerView.setHorizontalPadding(dpToPx(3))
        // The side with the system inset gets the opposite side's base padding plus the inset. For
        // example, with 3dp at 3px and a right inset of 48, the right padding becomes 51, and
        // rerunning recomputes it rather than adding up.
        recyclerView.setOnApplyWindowInsets {
            if (isSystemInsetRight())
                setRightPadding(paddingLeft + it.systemWindowInsetRight)
            else
                setLeftPadding(paddingRight + it.systemWindowInsetLeft)
        }
    }

    /**
     * Does nothing after loading; rows come straight from project through pages().
     */
    override fun onDataLoaded() { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = argumentsBundle()
        // Falls back to an empty Project when the arguments carry none.
        project = args.project ?: Project()
        if (savedInstanceState == null)
            argumentData = readArgumentData()
        // A saved "item" list wins over the arguments' list. If neither exists, the `!!` below
        // throws.
        val selection = if (savedInstanceState != null && savedInstanceState.containsKey("item"))
            savedInstanceState.getIntegerArrayList("item")
        else
            args.getIntegerArrayList("item")
        selectedPages = selection!!
    }

    override fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdPagesSelected" -> if (event.id == hashCode()) {
                val newList = event.data as MutableList<Int>
                val oldList = selectedPages
                // Copied, so later toggles do not alter the list carried by the event.
                selectedPages = newList.toMutableList()
                // only pages whose selection state changed need a refresh
                for (i in newList symmetricDifference oldList)
                    // With old [0, 2] and new [2, 3], the difference is {0, 3}, so only those two
                    // rows rebind.
                    refreshItemAt(i)
            }
            "cmdGotOpenedPdf" -> if (event.project == project && event.id == hashCode()) {
                // Takes the event's project, which carries the opened PDF, only when the reply is
                // addressed to this fragment.
                project = event.project!!
            }
            "cmdUpdateProject" -> if (project == event.project) {
                project = event.project!!

                // Keeps the argument copy under "argProject" in step with the updated project.
                arguments?.putString("argProject", project.toJson())

                refresh()
            }
            "cmdOnTheFlyJpegIsNowThere" -> if (event.text == project.id) {
                // The event's type is compared with page ids. A false flag means generation
                // failed, so the id is recorded before the row is refreshed and bind then shows
                // the placeholder.
                items.find { it.id == event.type }?.let { p ->
                    if (event.flag == false)
                        failedGenerationPageIds += p.id
                    refreshItem(p)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // putIntegerArrayList needs an ArrayList, so the selection is copied.
        outState.putIntegerArrayList("item", ArrayList(selectedPages))
    }

    /**
     * Special pages use view type -3, every other page 0.
     */
    override fun getItemViewType(position: Int) = if (project.isSpecialPage(position)) -3 else 0
    override fun isPageSelected(position: Int) = position in selectedPages
    override val isMainScreen: Boolean
        get() = false
    override fun createViewHolder(v: View, viewType: Int): RecyclerScreenFragment<ProjectPage>.ScreenViewHolder = ViewHolder(v)

    override fun onItemClick(v: View, position: Int) {
        project.javaClass // fails early while the project is not loaded
        // remove returns false when the position is absent, so one click adds it and the next
        // removes it.
        if (!selectedPages.remove(position))
            selectedPages.add(position)
        refreshItemAt(position)

        // Sent to the toolbar activity, with this fragment's hashCode in number, and carries the
        // live selection list.
        Event("cmdPagesSelected", id = toolbarActivity.hashCode(), data = selectedPages, number = hashCode()).send()
    }

    inner class ViewHolder(v: View) : ScreenViewHolder(v) {
        /**
         * Looked up on first use without synchronization, so these views must be touched from one
         * thread.
         */
        private val ivPage: ImageView by lazy(LazyThreadSafetyMode.NONE) { v.findViewById(R.id.ivPage) }
        private val tvPage: TextView by lazy(LazyThreadSafetyMode.NONE) { v.findViewById(R.id.tvPage) }
        private val ivSelected: View by lazy(LazyThreadSafetyMode.NONE) { v.findViewById(R.id.ivSelected) }
        private val vSelectionBox: View by lazy(LazyThreadSafetyMode.NONE) { v.findViewById(R.id.vSelectionBox) }

        init {
            // Makes the thumbnail square by setting its width to its laid-out height.
            ivPage.whenViewLaidOut { layoutParams.width = height; requestLayout() }
        }

        /**
         * For a failed image load, bind asks the project for a preview of one-based page position
         * + 1. This happens only if the page is not yet marked failed and the holder still shows
         * that position. The later "cmdOnTheFlyJpegIsNowThere" event refreshes the row.
         */
        override fun bind(position: Int, item: ProjectPage) {
            val selected = isPageSelected(position)
            ivSelected.visibility = if (selected) View.VISIBLE else View.GONE
            vSelectionBox.visibility = if (selected) View.VISIBLE else View.GONE
            tvPage.text = project.pageLabel(position).localized

            // Loading waits for layout so fit() and the placeholder have real dimensions.
            ivPage.whenViewLaidOut {
                if (project.isPdf) {
                    // With no attached activity nothing is loaded. isValid drops results once the
                    // holder has been rebound to another position.
                    activity?.let { a ->
                        a.loadPdfPage(
                            project,
                            position,
                            this,
                            loadSize = RenderSize.TINY,
                            lifecycleScope = lifecycleScope,
                            isValid = { position == currentPosition },
                            onRequest = { request, _ -> request.fit().centerCrop() }
                        )
                    }
                } else {
                    // The "/344/" size must match the one passed to requestPreview.
                    loadImage(
                        item.getUrlForSize("/344/"),
                        this,
                        viewHolder = this@ViewHolder,
                        resize = {
                            if (project.isTemporary)
                                it.networkPolicy(NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_STORE)

                            it.fit().centerCrop()

                            if (failedGenerationPageIds.contains(item.id)) {
                                // The placeholder is sized from the thumbnail's layout params,
                                // which are square after the init step.
                                val s = Size(this@whenViewLaidOut.layoutParams.width, this@whenViewLaidOut.layoutParams.height)
                                it.setPagePlaceholder(pagePlaceholder(this@ExportOverview.activity, s))
                            }
                        },
                        onResult = { success ->
                            if (!success && item.id !in failedGenerationPageIds && currentPosition == position)
                                (recycler as? ExportOverview)?.run { project.requestPreview(currentActivity ?: return@run, position + 1, item, "/344/") }
                        }
                    )
                }
            }
        }

        /**
         * Called when the row is unbound, so a recycled row stops holding the preview request.
         */
        override fun unbind(position: Int, item: ProjectPage) {
            // Stops waiting for the preview the row asked for.
            project.releasePreview()
        }
    }
}
