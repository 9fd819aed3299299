package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.EditorActivity
import com.dorderio.app.activity.main.callEditorWithParams
import com.dorderio.app.fragments.library.loadImage
import com.dorderio.app.model.DesignRepository
import com.dorderio.app.model.FormatsRepository
import com.dorderio.app.model.PrintProduct
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectPage
import com.dorderio.app.model.SizeRepository
import com.dorderio.app.model.Template
import com.dorderio.core.base.gson
import com.dorderio.app.network.ConfigRepository
import com.dorderio.app.utilities.configurePagePreview
import com.dorderio.app.utilities.loadPdfPage
import com.dorderio.app.utilities.toProject
import com.dorderio.core.base.colorOf
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.argumentsOrEmpty
import com.dorderio.pdf.R
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.RequestCreator
import javax.inject.Inject
import kotlinx.coroutines.launch
import com.dorderio.app.Dorderio
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showCompat
import com.dorderio.core.util.showToast
import org.json.JSONObject
import org.json.JSONArray
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.squareup.picasso.Picasso
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlin.math.abs

/**
 * The editor's pages panel: the design's pages as previews, the page the editor shows selected; a
 * tapped page is opened in the editor.
 */
class PageOrder : HiltRecyclerFragment<ProjectPage>() {
    override val screen: Screen = Screen.PULL_OUT_PAGE_ORDER

    @Inject
    lateinit var configRepository: ConfigRepository

    @Inject
    lateinit var formatsRepository: FormatsRepository

    @Inject
    lateinit var sizeRepository: SizeRepository

    @Inject
    lateinit var designRepository: DesignRepository

    lateinit var project: Project

    /** The restricted template the design was made from ("argRestrictedTemplate"), as JSON and read. */
    val restrictedTemplateData: String? get() = arguments?.getString("argRestrictedTemplate")
    val restrictedTemplate: Template? by lazy { restrictedTemplateData?.let { gson.fromJson(it, Template::class.java) } }

    /** The page the editor shows, from 0. */
    var selectedPage = 0

    /** The page view last touched, released when a fling changes the page. */
    var touchedView: View? = null

    /** The pages whose previews the editor has made in this session, by id. */
    val pageIds = mutableSetOf<Long>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        project = arguments?.toProject() ?: Project()
        selectedPage = argumentsOrEmpty().getInt("argEditorCurrentPage", 1) - 1
    }

    override fun isPaginated() = false

    override val spanCount: Int
        get() = if (isLandscape) 4 else 3

    override fun getCache(): List<ProjectPage> = project.pages

    override val doInitialRefreshFromNetwork: Boolean
        get() = project.needsFetching()

    /**
     * Reads what the panel shows (config, formats and sizes for the pages' format names, the
     * template's restrictions, the design), each step's failure kept, then shows the result.
     */
    override fun refreshFromNetwork() {
        lifecycleScope.launch {
            val errors = mutableListOf<Throwable>()
            val steps: List<suspend () -> Unit> = listOf(
                PageOrderRefreshCheckConfig(this@PageOrder)::checkConfig,
                PageOrderRefreshCheckFormats(formatsRepository.isLoaded(), this@PageOrder)::invoke,
                PageOrderRefreshCheckMoreFormats(sizeRepository.hasSizes(), this@PageOrder)::invoke,
                PageOrderRefreshCheckRestrictions(this@PageOrder)::checkRestrictions,
                PageOrderRefreshCheckTemplates(this@PageOrder)::checkTemplates,
                PageOrderRefreshCheckProject(this@PageOrder, this)::invoke
            )
            for (step in steps) try { step() } catch (e: CancellationException) { throw e } catch (e: Throwable) { errors += e }
            onRefreshResult(errors, true)
        }
    }

    /** Reads the design alone again and shows its pages. */
    override fun reload() {
        val a = activity ?: return
        project.fetch(a) {
            if (it != null) {
                project = it
                lifecycleScope.launch { refreshFromCache() }
            }
            stopRefreshing()
        }
    }

    /** The list is shown and can take images. */
    fun isReady() = view != null && isAdded

    override val layoutId: Int get() = R.layout.fragment_page_order

    override fun getItemLayoutId(viewType: Int) = R.layout.item_page_order

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<ProjectPage> = ViewHolder(this, v)

    override fun onItemClick(v: View, position: Int) = selectPage(position)

    /** A long press selects the page and offers to delete it (PageOrderOnPageDeleteConfirm). */
    override fun onItemLongClick(v: View, position: Int) {
        selectPage(position)
        alertCompat(v.context, R.string.delete_this_page_q) {
            positiveButton(R.string.delete, PageOrderOnPageDeleteConfirm(this@PageOrder))
            negativeButton(android.R.string.cancel, PageOrderOnPageDeleteCancel)
        }.showCompat()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Selected: the design keeps its restricted template, which the template picker is given.
        tvChangeTemplate?.isSelected = restrictedTemplate != null
        tvChangeTemplate?.setOnClickListener(PageOrderClickListener())
        // A page dragged to another place is moved there (movePage) when it is dropped.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END, 0) {
            private var from = -1
            private var to = -1
            override fun onMove(rv: RecyclerView, holder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                if (from == -1) from = holder.bindingAdapterPosition
                to = target.bindingAdapterPosition
                return true
            }
            override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {}
            override fun clearView(rv: RecyclerView, holder: RecyclerView.ViewHolder) {
                super.clearView(rv, holder)
                if (from != -1 && to != -1 && from != to) movePage(from, to)
                from = -1
                to = -1
            }
        }).attachToRecyclerView(recyclerView)
    }

    /** The design's pages, as the list shows them. */
    val pages: List<ProjectPage> get() = project.pages
    val pageItems: MutableList<ProjectPage> get() = items
    val selectedIndex: Int get() = selectedPage
    val currentPageIndex: Int get() = selectedPage

    fun setLoadingVisibility(visibility: Int) = if (visibility == View.VISIBLE) showProgress() else stopRefreshing()

    fun notifyItemMoved(from: Int, to: Int) { recyclerView.adapter?.notifyItemMoved(from, to) }

    fun notifyItemRangeChanged(start: Int, count: Int) { recyclerView.adapter?.notifyItemRangeChanged(start, count) }

    /** Binds the previews again ([force]: the editor's own previews too), then runs [then]. */
    fun reloadPreviews(force: Boolean, then: () -> Unit) {
        if (force) pageIds.clear()
        recyclerView.adapter?.notifyDataSetChanged()
        then()
    }

    /** Shows or hides the container the panel is shown in. */
    fun setContainerVisibility(visibility: Int) {
        (view?.parent as? View)?.visibility = visibility
    }

    /** Reads the design again from the backend. */
    fun reloadProject() = refreshFromNetwork()

    /** The change-template action; selected when the restricted template's path applies. */
    val tvChangeTemplate: TextView? get() = view?.findViewById(R.id.tvChangeTemplate)

    /** The page a change of template replaces, from 0. */
    val pageIndex: Int get() = selectedPage

    /** The pages whose previews are being made now, by id. */
    val loadingPageIds = mutableSetOf<Long>()

    /** The image of the page shown, while its row is laid out. */
    fun previewImage(): ImageView? = (recyclerView.findViewHolderForAdapterPosition(selectedPage) as? ViewHolder)?.imageView

    /** The list's status line (a preview being made, no connection). */
    fun statusTextView(): TextView? = view?.findViewById(R.id.tvEmpty)

    /** The name of the shown page's format. */
    fun formatNameView(): TextView = requireView().findViewById(R.id.tvFormatName)

    /** Loads [url] into [view] with [modification] adjusting the request; no row waits for it. */
    fun loadImage(url: String, view: ImageView?, modification: Recycler<ProjectPage>.(RequestCreator) -> Unit) {
        if (view == null) return
        Picasso.get().load(url).also { modification(it) }.into(view)
    }

    /** The pages were shown once; later refreshes only rebind them. */
    var hasLoadedOnce = false

    fun loadPages() {
        hasLoadedOnce = true
        lifecycleScope.launch { refreshFromCache() }
    }

    fun notifyPagesChanged() = recyclerView.adapter?.notifyDataSetChanged()

    /** A tile for adding a page ends the list where the template lets pages be added. */
    val canAddPage: Boolean get() = false

    /** Asks to change the template of the page shown (PageOrderOnPageChangeTemplateConfirm opens the picker). */
    fun offerChangeTemplate() {
        alertCompat(requireContext(), R.string.changing_the_template_replaces_this_page) {
            positiveButton(R.string.change_template, PageOrderOnPageChangeTemplateConfirm(this@PageOrder))
            negativeButton(android.R.string.cancel, PageOrderOnPageChangeTemplateCancel)
        }.showCompat()
    }

    companion object {
        /** A click on one of the panel's own views. */
        @JvmStatic
        fun handleClick(view: View) {
            val order = FragmentManager.findFragment<PageOrder>(view)
            if (view.id == R.id.tvChangeTemplate) order.offerChangeTemplate()
        }

        /** The config names the formats; read when none is held. */
        suspend fun checkConfig(order: PageOrder) {
            if (order.configRepository.getConfig() == null && order.configRepository.fetch().first == null)
                throw IOException("Config could not be read")
        }

        /** The formats give the pages' format names; read unless [formatsLoaded]. */
        suspend fun checkFormats(formatsLoaded: Boolean, order: PageOrder) {
            if (!formatsLoaded && order.formatsRepository.fetchFormats().data == null)
                throw IOException("Formats could not be read")
        }

        /** The print sizes' sections; read unless [moreFormatSectionsLoaded]. */
        suspend fun checkMoreFormats(moreFormatSectionsLoaded: Boolean, order: PageOrder) {
            if (!moreFormatSectionsLoaded && !order.sizeRepository.fetchSizes().success)
                throw IOException("Sizes could not be read")
        }

        /** Reads the design and its pages in [scope], then keeps it (checkProject). */
        suspend fun checkProject(order: PageOrder, scope: CoroutineScope) {
            val id = order.project.designId()
            val pages = scope.async { Dorderio.repository.execute<JSONArray>("business/projects/$id/pages") }
            val fetched = Dorderio.designRepository.getProject(id)
            val pagesRead = pages.await()
            if (fetched == null || !pagesRead.success) throw IOException("Design $id could not be read")
            fetched.pages = gson.fromJson(pagesRead.data.toString(), Array<ProjectPage>::class.java).toMutableList()
            order.project = fetched
            order.items.clear()
            order.items.addAll(fetched.pages)
            order.checkProject()
        }
    }

    /** Moves page [position] to [targetPosition] here, then on the backend (onMoveResponse undoes it if refused). */
    fun movePage(position: Int, targetPosition: Int) {
        val page = project.pages.getOrNull(position) ?: return
        project.pages.add(targetPosition, project.pages.removeAt(position))
        if (pageItems !== project.pages) pageItems.add(targetPosition, pageItems.removeAt(position))
        notifyItemMoved(position, targetPosition)
        lifecycleScope.launch {
            val response = Dorderio.repository.execute<JSONObject>("business/projects/${project.id}/pages/${page.id}/move",
                JSONObject().put("position", targetPosition).toRequestBody())
            onMoveResponse(position, targetPosition, response)
        }
    }

    /** Deletes [page] on the backend, then from the list; the editor reads the design again. */
    fun deletePage(page: ProjectPage) {
        lifecycleScope.launch {
            val response = Dorderio.repository.execute<Any>("business/projects/${project.id}/pages/${page.id}", method = MethodType.DELETE)
            setLoadingVisibility(View.GONE)
            val index = project.pages.indexOf(page)
            if (!response.success || index == -1) return@launch context.showToast(R.string.something_went_wrong)
            project.pages.removeAt(index)
            if (pageItems !== project.pages) pageItems.remove(page)
            recyclerView.adapter?.notifyItemRemoved(index)
            if (selectedPage >= project.pages.size) selectedPage = project.pages.lastIndex
            (activity as? EditorActivity)?.refetchProject(true)
        }
    }

    /** Selects page [index] and opens it in the editor that shows the panel. */
    fun selectPage(index: Int) {
        val page = project.pages.getOrNull(index) ?: return
        val previous = selectedPage
        selectedPage = index
        recyclerView.adapter?.run {
            notifyItemChanged(previous)
            notifyItemChanged(index)
        }
        (activity as? EditorActivity)?.let { editor ->
            editor.currentPage = index + 1
            editor.webView?.callEditorWithParams("select_page", page.id.toString())
        }
    }

    class ViewHolder(order: PageOrder, v: View) : RecyclerViewHolder<ProjectPage>(order, v) {
        val cardView: CardView = v.findViewById(R.id.cardView)
        val imageView: ImageView = v.findViewById(R.id.imageView)

        /** The card's colour while its preview loads. */
        val backgroundColor: Int get() = colorOf(itemView.context, R.color.gray_themed)

        /** Where the editor's own preview of the page is shown when the page's image can't be had. */
        val previewTarget: ImageView get() = imageView

        /** Loads [url] into [target] for [viewHolder], with [onBitmapLoaded] adjusting the request. */
        fun <V : View> loadImage(url: String, target: V, onBitmapLoaded: Recycler<ProjectPage>.(RequestCreator) -> Unit, viewHolder: ViewHolder) {
            val order = recycler as? PageOrder ?: return
            if (target is ImageView) order.loadImage(url, target, viewHolder, onBitmapLoaded)
        }

        override fun bindItem(position: Int, item: ProjectPage) {
            val order = recycler as? PageOrder ?: return
            itemView.isSelected = position == order.selectedPage
            BindAction(this, order, position, item, order.project.printProduct)()
        }

        /**
         * Binds one page thumbnail into the holder; a null printProduct means no print preview
         * transform is applied.
         */
        class BindAction(
            private val holder: ViewHolder,
            private val order: PageOrder,
            private val position: Int,
            private val item: ProjectPage,
            private val printProduct: PrintProduct?
        ) : () -> Unit {
            override fun invoke() {
                // Prepares a page thumbnail request before it is loaded into the image view
                val modification: Recycler<ProjectPage>.(RequestCreator, Boolean) -> Unit = { requestCreator, drawErrorIcon ->
                    if (order.project.skipPreviewCache) {
                        // Pages of cache-bypassing projects are kept out of both Picasso's disk
                        // and memory caches, so each bind fetches again.
                        requestCreator
                            .networkPolicy(NetworkPolicy.NO_STORE)
                            .memoryPolicy(MemoryPolicy.NO_STORE)
                    }

                    printProduct?.applyTo(requestCreator, position, true)

                    requestCreator.configurePagePreview(
                        item,
                        this,
                        cornerRadius = dpToPx(12),
                        drawErrorIcon = drawErrorIcon
                    )
                }

                holder.cardView.setCardBackgroundColor(holder.backgroundColor)

                // PDF pages are rendered per index through the activity; with no activity
                // attached, nothing is loaded.
                if (order.project.isPdf) {
                    order.activity?.loadPdfPage(
                        order.project,
                        position,
                        holder.imageView,
                        isCurrentPosition(position, holder),
                        applyModificationIfVisible(holder, modification)
                    )
                } else {
                    // Other pages load from the item's URL, with the same modification run after
                    // render and on load.
                    order.loadImage(
                        item.getUrlForSize("/344/"),
                        holder.imageView,
                        holder,
                        applyModificationToItem(modification, item)
                    ) { success -> order.onPreviewLoaded(this, success, item, position, modification) }
                }
            }
        }
    }

    /**
     * Handles horizontal flings to cycle through pages, wrapping at both ends and stepping past at
     * most one skipped page per check.
     */
    class FlingListener(private val isRtl: Boolean, private val order: PageOrder) : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val horizontal = abs(velocityX) > abs(velocityY)
            // Which fling direction means "next page" depends on the layout direction
            if (horizontal && if (isRtl) velocityX > 0f else velocityX < 0f) {
                order.run {
                    val selectedPageIndex = selectedPage
                    var currentPageIndexToUse = selectedPageIndex + 1

                    // Checked before and after wrapping: with 5 pages and page 4 selected, 5 wraps
                    // to 0, then 0 may still be skipped.
                    if (project.shouldSkipPage(currentPageIndexToUse))
                        currentPageIndexToUse++

                    if (currentPageIndexToUse >= project.pages.size)
                        currentPageIndexToUse = 0

                    if (project.shouldSkipPage(currentPageIndexToUse))
                        currentPageIndexToUse++

                    selectPage(currentPageIndexToUse)
                }
            } else if (horizontal && if (isRtl) velocityX < 0f else velocityX > 0f) {
                order.run {
                    val selectedPageIndex = selectedPage
                    var currentPageIndexToUse = selectedPageIndex - 1

                    if (project.shouldSkipPage(currentPageIndexToUse))
                        currentPageIndexToUse--

                    if (currentPageIndexToUse < 0)
                        currentPageIndexToUse = project.pages.lastIndex

                    if (project.shouldSkipPage(currentPageIndexToUse))
                        currentPageIndexToUse--

                    selectPage(currentPageIndexToUse)
                }
            }

            // Only horizontal flings are consumed; clearing the pressed state stops a touched view
            // staying highlighted.
            if (horizontal)
                order.touchedView?.isPressed = false

            return horizontal
        }
    }
}
