package com.dorderio.app.fragments.template

import android.graphics.Point
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Screen
import com.dorderio.app.fragments.SelectCompletionCheck
import com.dorderio.app.fragments.SelectCreditCallback
import com.dorderio.app.fragments.SelectExpensesCallback
import com.dorderio.app.model.expensesSuccessDeferred
import com.dorderio.app.utilities.fetchCredit
import com.dorderio.app.utilities.toastError
import com.dorderio.core.util.FragmentUtils
import com.dorderio.app.model.DesignTemplate
import com.dorderio.app.model.FormatsRepository
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.Project
import com.dorderio.app.model.Template
import com.dorderio.app.model.getCachedProject
import com.dorderio.app.model.VersionedEndpointsRepository
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.core.base.gson
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.RequestCreator
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * The templates of one layout format (Screen.TEMPLATES; argLayoutFormat, the format as JSON), from
 * brand/companies/{id}/templates. A tap on a template creates a design from it and opens the design
 * editor on it (TemplateActions).
 */
@AndroidEntryPoint
class Templates : HiltTemplateFragment<DesignTemplate>() {
    override val screen = Screen.TEMPLATES

    @Inject
    lateinit var versionedEndpointsRepository: VersionedEndpointsRepository

    @Inject
    lateinit var formatsRepository: FormatsRepository

    val layoutFormat: LayoutFormat? by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getString("argLayoutFormat")?.let { gson.fromJson(it, LayoutFormat::class.java) }
    }

    override fun fetchItems(refresh: Boolean) {
        val formatId = layoutFormat?.id
        FirestarterK<JSONArray>(lifecycleScope, "brand/companies/%s/templates%s".format(getActiveCompanyIdBase(), formatId?.let { "?format=$it" } ?: "")) { response ->
            if (!isAlive()) return@FirestarterK
            val all = response.data
            if (all != null)
                setItems((0 until all.length()).map { gson.fromJson(all.getJSONObject(it).toString(), DesignTemplate::class.java) }.filter { it.id !in hiddenTemplateIds })
            else {
                toast(R.string.could_not_fetch_templates)
                stopRefreshing()
            }
        }
    }

    val actions = TemplateActions(this)

    /** Ids of templates left out of the list (see TemplateActions.hideTemplate). */
    val hiddenTemplateIds = mutableSetOf<Long>()

    fun setProgressVisibility(visibility: Int) {
        if (visibility == View.VISIBLE) toolbarActivity?.showProgress(getString(R.string.processing)) else toolbarActivity?.hideProgress()
    }

    fun setLoadingVisibility(visibility: Int) = setProgressVisibility(visibility)

    fun hideProgress() = setProgressVisibility(View.GONE)

    /** The design of the change-template flow (argProject); its first page sizes previews when there is no format. */
    val project: Project? get() = arguments?.getString("argProject")?.let { getCachedProject(it) }

    val isShowingPages get() = actions.isShowingPages

    /** The Picasso tag of the rows' previews. */
    val previewKey get() = "templates_${layoutFormat?.id}"

    /** A template picked before it was loaded (RestrictedTemplateLoaded picks it once it is in), and the one picked. */
    var pendingTemplateId: Long? = null
    var selectedTemplateId: Long? = null

    /** Picks [template] at [position] as a tap on its row does; without a row view, the list stands in for it. */
    fun selectWithDefaults(v: View?, position: Int, template: DesignTemplate) = selectTemplate(v ?: recyclerView, position, template)

    fun isSingleColumn() = !useStaggeredGrid && spanCount <= 1

    /** Loaded previews' sizes by row, so a row bound again keeps its height before its image is in (0: free). */
    private val previewSizes = mutableMapOf<Int, Point>()

    fun setPreviewPosition(position: Int, x: Int, y: Int) {
        previewSizes[position] = Point(x, y)
    }

    /** Creates a design from [item] in the active workspace, then opens the editor on it. */
    fun openTemplate(itemView: View, position: Int, item: DesignTemplate) {
        if (actions.flow == PickTemplateFlow.EDITOR_CHANGE_TEMPLATE) return actions.changeTemplate(itemView, position, item)
        val joParams = newJsonObject().put("template", item.id)
        val formatId = layoutFormat?.id as? Long ?: 0L
        if (formatId != 0L) joParams.put("format", formatId)
        actions.createProjectFromTemplateImpl(position, item, item.id, formatId, item.isPremium, 0, joParams) { project, projectId, folderId ->
            lifecycleScope.launch {
                actions.openEditorForProject(null, itemView, position, item, false, null, null, layoutFormat, project, false, projectId, folderId, "", Ref.ObjectRef(), false)
            }
        }
    }

    fun openTemplate(v: View, position: Int) = openTemplate(v, position, items[position])

    /**
     * A tap on a template: a premium one first loads the user's credit and owned templates; when both are in,
     * SelectCompletionCheck opens it if owned, else asks for credit.
     */
    fun selectTemplate(v: View, position: Int, item: DesignTemplate) {
        if (!item.isPremium) return openTemplate(v, position, item)
        val error = Ref.BooleanRef()
        val creditLoaded = Ref.BooleanRef()
        val expensesLoaded = Ref.BooleanRef()
        val check = SelectCompletionCheck(this, creditLoaded, expensesLoaded, error, item, v, position)
        fetchCredit(toolbarActivity, SelectCreditCallback(error, creditLoaded, check)::onCreditLoaded)
        lifecycleScope.launch { SelectExpensesCallback(error, expensesLoaded, check).onExpensesLoaded(formatsRepository.expensesSuccessDeferred()) }
    }

    fun isShowing() = FragmentUtils.isShowing(this)

    /** A failed credit or owned-templates load. */
    fun toast() = toastError()

    fun previewUri(v: View, position: Int, item: DesignTemplate) = actions.getPreviewUri(v, position, item)

    /** This list holds template rows only (its footer is no item). */
    fun hasOtherItems() = false

    override fun getItemLayoutId(viewType: Int) = if (viewType == -1) super.getItemLayoutId(viewType) else R.layout.item_template

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<DesignTemplate> =
        if (viewType == -1) super.createViewHolder(v, viewType) else TemplateViewHolder(v)

    inner class TemplateViewHolder(v: View) : ItemViewHolder(v) {
        private val tvName: TextView = v.findViewById(R.id.tvName)
        val imageView: ImageView = v.findViewById(R.id.ivPreview)

        fun recycler() = recycler

        fun findRecycler() = recycler as? Templates

        /**
         * Loads a preview, [callback] told once it is in. One that fails in a format is loaded once more from the
         * template's fallback URL (TemplateViewHolderLoadPreviewCallback).
         */
        fun loadImage(url: String?, target: ImageView, tag: String, caller: TemplateViewHolder, modification: Recycler<DesignTemplate>.(RequestCreator) -> Unit, callback: TemplateViewHolder.(Boolean) -> Unit) =
            loadUriForCaller(url, target, tag, caller, modification) { success ->
                val position = boundPosition()
                val format = layoutFormat
                if (success) callback(success)
                else if (position != null && format != null) {
                    val item = items[position]
                    val dimension = Ref.ObjectRef<Point>()
                    val fallbackUrl = item.getPreviewUrl(format, project, fallback = true)
                    loadUriForCaller(fallbackUrl, target, tag, this, previewCacheModification(previewModification(item, dimension)),
                        TemplateViewHolderLoadPreviewCallback(url, fallbackUrl, position, dimension, tag, format, item, this@Templates))
                }
            }

        override fun bind(position: Int, item: DesignTemplate) {
            tvName.text = item.name
            imageView.minimumHeight = previewSizes[position]?.y ?: 0
            PreviewLoadCallback(this, this@Templates, item as? Template, position, layoutFormat, item)()
            itemView.setOnClickListener { selectTemplate(itemView, position, item) }
        }
    }
}

/** Fits a preview to a column of the list at the template's known or served ratio; the fitted size goes to [dimension]. */
internal fun previewModification(item: DesignTemplate, dimension: Ref.ObjectRef<Point>): Recycler<DesignTemplate>.(RequestCreator) -> Unit = { request ->
    val width = recyclerView.width / spanCount
    val size = item.knownSize ?: item.size
    // Before the list is laid out nothing is known to fit to, and the load finishes with no follow-up.
    if (width > 0) {
        dimension.element = Point(width, if (size != null && size.width > 0f) (width * size.height / size.width).toInt() else 0)
        request.resize(width, dimension.element.y).onlyScaleDown()
    }
}

/** [modification], with previews for a design not yet saved kept out of the memory cache. */
internal fun previewCacheModification(modification: Recycler<DesignTemplate>.(RequestCreator) -> Unit): Recycler<DesignTemplate>.(RequestCreator) -> Unit = { request ->
    modification(request)
    if ((this as? Templates)?.project?.isTemporary == true) request.memoryPolicy(MemoryPolicy.NO_STORE)
}

/** A fallback preview is in: its fitted size is kept for the row, as a first load's is (PreviewLoadCallback). */
internal fun updatePreviewLoaded(holder: Templates.TemplateViewHolder, resizeDimensions: Ref.ObjectRef<Point>, tag: String, format: LayoutFormat, item: DesignTemplate, position: Int, templates: Templates) {
    resizeDimensions.element?.let { bounds ->
        ErrorReporter.log("Finished fallback image load $tag ${item.id} (${format.id})")
        templates.setPreviewPosition(position, bounds.x, if (templates.isSingleColumn()) 0 else bounds.y)
    }
}
