/*
 * Shows the saved versions of one page of a project as a staggered grid, and tapping a version
 * sends an apply-version event and closes the screen. onCreate reads the project and the 1-based
 * page number from the arguments, and both must be set before refreshFromNetwork or the view
 * holders use them. refreshFromNetwork first fetches and caches the project if it needs fetching,
 * then checks the page number, then requests that page's versions and replaces the list. Each
 * card's thumbnail URL is built from the project type, the thumbnail host and the version's file
 * name.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppEnvironment
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.model.Version
import com.dorderio.app.model.cacheProject
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.Constants
import com.dorderio.app.utilities.forPage
import com.dorderio.app.utilities.showError
import com.dorderio.app.utilities.test.versionHistory
import com.dorderio.app.utilities.toProject
import com.dorderio.core.base.dpPx
import com.dorderio.core.base.dpPxFloat
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.ViewProperty
import com.dorderio.core.util.argumentsOrEmpty
import com.dorderio.core.util.bind
import com.dorderio.core.util.deserialize
import com.dorderio.core.util.logException
import com.dorderio.core.util.textString
import com.dorderio.core.util.toDisplayText
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import org.json.JSONArray

class PullOutHistory : LockableRecyclerScreenFragment<Version>() {
    private lateinit var project: Project
    override val screen: Screen = Screen.PULL_OUT_HISTORY
    /**
     * 1-based page number, so every lookup in project.pages uses currentPage - 1; it is
     * overwritten from the arguments in onCreate.
     */
    private var currentPage = 1

    private val tvTitle by ViewProperty<TextView?>(this, R.id.tvTitle, true)

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        versionHistory.versionList.set(recyclerView)

        recyclerView.apply {
            val p = 4.dpPx
            setPadding(p, p, p, p)
        }

        tvTitle?.run {
            text = tvTitle?.textString?.toDisplayText()
        }
    }

    override fun isPaginated() = false

    override val emptyTextRes: Int
        get() = R.string.previous_versions_of_your_design_will_appear_here

    override val doInitialRefreshFromNetwork: Boolean
        get() = items.isEmpty() || project.needsFetching()

    override val spanCount: Int
        get() = when {
            isLargeTablet -> if (isLandscape) 4 else 3
            isTablet -> if (isLandscape) 3 else 2
            else -> if (isLandscape) 2 else 1
        }

    override fun refreshFromNetwork() {
        // On success the fetched project replaces the current one and is cached, then this method
        // calls itself again, now skipping the fetch and going on to the page check or the
        // versions request; a null result shows an error and closes the screen.
        if (project.needsFetching()) {
            (activity ?: return).let { a ->
                project.fetch(a) {
                    when {
                        it != null -> {
                            project = it
                            cacheProject(project, isCacheUpdateOnly = true)
                            refreshFromNetwork()
                        }
                        else -> {
                            showError()
                            close()
                        }
                    }
                }
            }
        } else if (currentPage > project.pages.size) {
            // The page number from the arguments points past the last page, so the screen reports
            // and logs the failure, then closes after 100 ms.
            toast(R.string.terrible_failure)
            logException(Exception("Invalid current page for design history: $currentPage > ${project.pages.size}"))

            runDelayed(100L) {
                close()
            }
        } else {
            // The request path holds the design id and the id of the current page.
            FirestarterK<JSONArray>(
                lifecycleScope,
                "business/projects/%1\$s/pages/%2\$s/versions".format(project.designId(), project.pages[currentPage - 1].id),
                completion = { response ->
                    val a = response.result
                    if (a != null || response.status == 204) {
                        // A 204 reply can carry no body, so a null deserialization falls back to
                        // an empty list, which clears the grid instead of showing an error.
                        val list = a.deserialize<List<Version>>() ?: emptyList()

                        replaceItems(list)
                    }
                    else
                        showError()

                    stopRefreshing()
                }
            )
        }
    }

    override fun createViewHolder(vg: View, viewType: Int): ItemViewHolder =
        ViewHolder(vg)

    inner class ViewHolder(vg: View) : ItemViewHolder(vg) {
        private val ivCover by bind<ImageView>(R.id.ivCover)
        val tvAge by bind<TextView>(R.id.tvAge)

        override fun bind(position: Int, item: Version) {
            ifStillBound(position) {
                // The format is chosen by the last dot-separated part of the project type (for
                // "a.b.pdf", the key "pdf"). After the host is filled in, everything after the
                // last slash is dropped and the version file name is appended, with spaces written
                // as %20.
                loadUriWithView(
                    String.format(
                        Constants.urlFormatByType.getValue(project.type.orEmpty().split('.').last()),
                        AppEnvironment.thumbnailHost()
                    ).replaceAfterLast('/', "") + item.fileName.replace(" ", "%20"),
                    ivCover,
                    modification = {
                        val p = 8f.dpPxFloat
                        val width = (recyclerView.width - recyclerView.paddingLeft - recyclerView.paddingRight - p) * 2 / 5 + p
                        it.forPage(
                            this@PullOutHistory.project.pages[this@PullOutHistory.currentPage - 1],
                            this,
                            width = width.toInt()
                        )
                    }
                )
            }

            // Set on every bind, outside the ifStillBound check that guards the image load.
            tvAge.text = item.age
        }
    }

    override fun getItemLayoutId(viewType: Int) = R.layout.item_version

    override val layoutId: Int
        get() = R.layout.fragment_pull_out_history

    override val manualShadowCaster: View?
        get() = tvTitle

    override val useStaggeredGrid: Boolean
        get() = true

    override fun onItemClick(vg: View, position: Int) {
        Analytics.track("Apply version")
        // The chosen version's id travels in the event, and this screen closes right after sending
        // it.
        Event("cmdApplyVersion", items[position].versionId).send()

        close()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments an empty Project is used, and the page number defaults to 1.
        project = arguments?.toProject() ?: Project()
        currentPage = argumentsOrEmpty().getInt("argEditorCurrentPage", 1)
    }

    override fun onEventMainThread(event: Event) {
        super.onEventMainThread(event)

        // Unlocking pro reloads the list.
        when (event.command) {
            "cmdNotifyProUnlocked" -> refresh()
        }
    }
}
