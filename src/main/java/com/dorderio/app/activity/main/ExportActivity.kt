package com.dorderio.app.activity.main

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.model.FormatsRepository
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectPage
import com.dorderio.app.model.SizeRepository
import com.dorderio.app.model.cacheProject
import com.dorderio.app.network.Repository
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.pdf.R
import com.squareup.picasso.RequestCreator
import javax.inject.Inject

/**
 * The export screen: the design's pages as large previews above the export options
 * ([Screen.EXPORT_OPTIONS]) for the flow in "argExportFlow". The project comes as JSON in
 * "argProject"; the pages to export in "item" (page indices), else the editor's page
 * ("argEditorCurrentPage", 1-based), else all pages.
 */
class ExportActivity : Hilt_ExportActivity<ProjectPage>() {

    @Inject
    lateinit var formatsRepo: FormatsRepository

    @Inject
    lateinit var repository: Repository

    @Inject
    lateinit var sizeRepository: SizeRepository

    override val layoutId: Int get() = R.layout.activity_export

    lateinit var project: Project

    /** The selected page indices, as the options screen and the list share them. */
    var selectedPages: MutableList<Int> = ArrayList()

    /** Pages shown at full size, which get a placeholder of their size while they load. */
    val fullSizeIds = mutableSetOf<Long>()

    /** Pages whose preview was already requested. */
    val previewIds = mutableSetOf<Long>()

    /** Runs once after the title was saved. */
    var onSaved: (() -> Unit)? = null

    val titleView: TextView? get() = findViewById(R.id.tvTitle)

    override val doInitialRefreshFromNetwork: Boolean get() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        project = Project.fromJson(intent.getStringExtra("argProject") ?: "{}") ?: Project()
        selectedPages = savedInstanceState?.getIntegerArrayList("item")
            ?: intent.getIntegerArrayListExtra("item")
            ?: intent.getIntExtra("argEditorCurrentPage", 0).takeIf { it > 0 }?.let { arrayListOf(it - 1) }
            ?: ArrayList(project.pages.indices.toList())
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        (recyclerView.layoutManager as LinearLayoutManager).orientation = RecyclerView.HORIZONTAL
        titleView?.text = project.title

        val list = recyclerView
        val start = list.paddingLeft
        ViewCompat.setOnApplyWindowInsetsListener(list) { v, insets ->
            ExportStartInsetPadding(start)(v, insets)
            ExportEndInsetPadding(v, insets)
            insets
        }

        // The options screen is made once the activity runs, with the pages selected by then.
        if (savedInstanceState == null) doWhenRunning {
            showFragment(Screen.EXPORT_OPTIONS.create().also {
                it.arguments = Bundle().apply {
                    putString("argProject", project.toJson())
                    putIntegerArrayList("item", ArrayList(selectedPages))
                    putInt("argExportFlow", intent.getIntExtra("argExportFlow", 0))
                    intent.getStringExtra("argRestrictions")?.let { r -> putString("argRestrictions", r) }
                }
            }, R.id.container, transition = null, addToBackStack = false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putIntegerArrayList("item", ArrayList(selectedPages))
    }

    override fun getCache(): List<ProjectPage> = project.pages

    override fun getItemLayoutId(viewType: Int) = R.layout.item_export_page

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<ProjectPage> = ViewHolder(v)

    fun setLoadingVisibility(visibility: Int) {
        findViewById<View>(R.id.pbLoading)?.visibility = visibility
    }

    /** Takes a reloaded project: cached, titled and listed. */
    fun saveToCache(project: Project) {
        this.project = project
        cacheProject(project)
        titleView?.text = project.title
        refresh()
    }

    fun refresh() = notifyDataSetChanged()

    /**
     * True when either the formats list or the sizes list is empty.
     */
    // The piece read them from a view model this version lacks; the screen's repositories hold them.
    val hasNoFormatsOrSizes get() = formatsRepo.getFormats().isEmpty() || !sizeRepository.hasSizes()

    /** Loads [url] into [targetView] (in [view]'s holder), telling [onLoaded] whether it succeeded. */
    fun loadImage(
        url: String,
        view: ImageView,
        targetView: ImageView = view,
        modification: (Recycler<ProjectPage>.(RequestCreator) -> Unit)? = null,
        onLoaded: ((ImageView, Boolean) -> Unit)? = null
    ) {
        val holder = recyclerView.findContainingViewHolder(view) as? ViewHolder ?: return
        // A page without an image yet ("") loads nothing: Picasso rejects an empty path.
        loadUriWithViewForCaller(url.ifEmpty { null }, targetView, null, null, holder, modification) { success -> onLoaded?.invoke(view, success) }
    }

    override fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdPagesSelected" -> if (event.id == hashCode()) {
                @Suppress("UNCHECKED_CAST")
                selectedPages = (event.data as List<Int>).toMutableList()
                selectedPages.firstOrNull()?.let { recyclerView.scrollToPosition(it) }
            }
            "cmdUpdateProject" -> if (event.project == project) saveToCache(event.project!!)
        }
    }

    inner class ViewHolder(v: View) : RecyclerViewHolder<ProjectPage>(this, v) {
        val thumbnail: ImageView get() = ExportPageThumbnailLookup(this, R.id.ivThumb)() as ImageView
        val previewView: View get() = ExportPagePreviewLookup(this, R.id.flPreview)()
        val messageView: TextView get() = ExportPageMessageLookup(this, R.id.tvMessage)() as TextView

        /** The position this holder shows now, -1 once it shows none. */
        val currentPosition: Int get() = itemPosition

        fun recycler(): Recycler<ProjectPage>? = recycler

        fun load(url: String, target: ImageView, modification: (Recycler<ProjectPage>.(RequestCreator) -> Unit)?) =
            recycler?.loadUriWithViewForCaller(url, target, null, null, this, modification, null)

        override fun bindItem(position: Int, item: ProjectPage) {
            messageView.visibility = View.GONE
            val bind = ExportActivityViewHolderBind(this, position, this@ExportActivity, item, item.getUrlForSize("/877/"))
            thumbnail.whenViewLaidOut { bind(this) }
        }
    }
}
