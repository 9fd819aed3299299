package com.dorderio.app.fragments.template

import android.net.Uri
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.DesignTemplate
import com.dorderio.app.model.Item
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.Template
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.openProjectInEditor
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.base.gson
import com.dorderio.core.util.launchMain
import com.dorderio.core.util.toast
import com.dorderio.app.fragments.PaginatedRecyclerScreenFragment
import com.dorderio.pdf.R
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * A list of the templates (rows of [Item]s) of one layout format (argLayoutFormat), or of one template's pages
 * (argTemplate), each row previewing its template in a view of its own ([BaseTemplateViewHolder]). The templates come
 * from brand/companies/{id}/templates and are kept under [baseDataKey], so a list opened again shows them at once. A tap
 * makes a design of the active workspace from the template and opens the editor on it.
 */
abstract class BaseTemplates : PaginatedRecyclerScreenFragment<Item>() {

    /** The format whose templates are listed. */
    val formatCategory: LayoutFormat? by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getString("argLayoutFormat")?.let { gson.fromJson(it, LayoutFormat::class.java) }
    }

    /** The template whose pages are listed, if any. */
    val selectedTemplate: Template? by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getString("argTemplate")?.let { gson.fromJson(it, Template::class.java) }
    }

    /** A part of the list's data (argSubKey), kept under a key of its own. */
    val subKey: String? get() = arguments?.getString("argSubKey")
    val hasSubKey get() = subKey != null

    /** The format's id as the API takes it. */
    private val formatId: Any? get() = formatCategory?.id?.let { (it as? Number)?.toLong() ?: it }

    /** The key the list's data is kept under. */
    open val baseDataKey: String
        get() = "${screen?.name}_${getActiveCompanyIdBase()}_${selectedTemplate?.templateKey() ?: formatCategory?.formatKey()}" + (if (hasSubKey) "_$subKey" else "")

    override fun canRefresh() = true

    /** The format is the custom (blank) size, which has no templates. */
    fun isCustomBlank() = formatCategory?.isCustom == true

    fun isListEmpty() = items.isEmpty()

    fun currentItems(): List<Item> = items.toList()

    /** Ends the refresh, from any thread. */
    fun finishRefresh() = lifecycleScope.launchMain { stopRefreshing() }

    fun hasCachedData(key: String) = key in cachedData

    override fun getCache(): List<Item>? = cachedData[baseDataKey]

    override fun setItems(items: Collection<Item>?) {
        super.setItems(items)
        cachedData[baseDataKey] = this.items.toList()
    }

    /** Adds [items] after those shown. */
    open fun addItems(items: Collection<Item>) {
        addItems(this.items.size, items)
        cachedData[baseDataKey] = this.items.toList()
    }

    /** The templates of the format (brand/companies/{id}/templates?format=), or the selected template itself. */
    override fun fetchItems(refresh: Boolean) {
        selectedTemplate?.let {
            setItems(listOf(it))
            finishRefresh()
            return
        }
        lifecycleScope.launch {
            val response = repository.execute<JSONArray>("brand/companies/%s/templates%s".format(getActiveCompanyIdBase(), formatId?.let { "?format=$it" } ?: ""))
            val all = response.data
            if (all != null)
                setItems((0 until all.length()).map { gson.fromJson(all.getJSONObject(it).toString(), Template::class.java) })
            else
                toast(R.string.could_not_fetch_templates)
            finishRefresh()
        }
    }

    /** Shows [message] in a bar over the list, in [color]. */
    fun showMessage(message: String, color: Int) = view?.let { Snackbar.make(it, message, Snackbar.LENGTH_LONG).setBackgroundTint(color).show() }

    /** The preview of a row drawn from the row's own view; null when the template's image is its preview. */
    open suspend fun overridePreview(v: View, position: Int, item: Item): Uri? = null

    /**
     * Makes a design of the active workspace from [item] (POST brand/companies/{id}/designs, in this list's format)
     * and opens the editor on it.
     */
    fun openTemplate(v: View, position: Int, item: DesignTemplate) = lifecycleScope.launch {
        toolbarActivity?.showProgress(getString(R.string.processing))
        overridePreview(v, position, item)
        val joParams = newJsonObject().put("template", item.id)
        formatId?.let { joParams.put("format", it) }
        val design = repository.execute<JSONObject>("brand/companies/%s/designs".format(getActiveCompanyIdBase()), joParams.toRequestBody()).data
        toolbarActivity?.hideProgress()
        val id = design?.optString("encoded_id")?.ifEmpty { null } ?: design?.optString("id")?.ifEmpty { null }
        val a = activity ?: return@launch
        if (id != null) openProjectInEditor(a, id) else toast(R.string.something_went_wrong)
    }

    /** A row showing its template in [previewView]; a tap opens the template. */
    abstract inner class BaseTemplateViewHolder(val previewView: View, v: View) : ItemViewHolder(v) {
        /** Shows [item] (a [restrictedItem] when it is a template with its pages) in the format [format]. */
        abstract fun loadPreview(position: Int, item: DesignTemplate, restrictedItem: Template?, format: LayoutFormat?)

        override fun bind(position: Int, item: Item) {
            val template = item as? DesignTemplate ?: return
            loadPreview(position, template, item as? Template, formatCategory)
            itemView.setOnClickListener { openTemplate(itemView, position, template) }
        }
    }

    companion object {
        /** Each list's data by its [baseDataKey], for this run of the app. */
        private val cachedData = mutableMapOf<String, List<Item>>()
    }
}
