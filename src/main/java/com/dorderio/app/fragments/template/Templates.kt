package com.dorderio.app.fragments.template

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Screen
import com.dorderio.app.fragments.SelectCompletionCheck
import com.dorderio.app.fragments.SelectCreditCallback
import com.dorderio.app.fragments.SelectExpensesCallback
import com.dorderio.app.model.expensesSuccessDeferred
import com.dorderio.app.utilities.fetchCredit
import com.dorderio.app.utilities.toastError
import com.dorderio.core.util.FragmentUtils2
import com.dorderio.app.model.DesignTemplate
import com.dorderio.app.model.FormatsRepository
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.VersionedEndpointsRepository
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.core.base.gson
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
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

    fun isShowing() = FragmentUtils2.isShowing(this)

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

        override fun bind(position: Int, item: DesignTemplate) {
            tvName.text = item.name
            itemView.setOnClickListener { selectTemplate(itemView, position, item) }
        }
    }
}
