package com.dorderio.app.fragments.template

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.model.DesignTemplate
import com.dorderio.app.model.FormatsRepository
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.VersionedEndpointsRepository
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.showError
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.base.gson
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection

/**
 * The templates of one layout format (Screen.TEMPLATES; argLayoutFormat, the format as JSON), from
 * brand/companies/{id}/templates. A tap on a template creates a design from it
 * (POST brand/companies/{id}/designs) and opens the design editor on it.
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
                setItems((0 until all.length()).map { gson.fromJson(all.getJSONObject(it).toString(), DesignTemplate::class.java) })
            else {
                toast(R.string.could_not_fetch_templates)
                stopRefreshing()
            }
        }
    }

    /** Creates a design from [item] in the active workspace, then opens the editor on it. */
    fun openTemplate(item: DesignTemplate) {
        val joParams = newJsonObject().put("template", item.id)
        (layoutFormat?.id as? Long)?.let { joParams.put("format", it) }
        toolbarActivity?.showProgress(getString(R.string.processing))
        FirestarterK<JSONObject>(lifecycleScope, "brand/companies/%s/designs".format(getActiveCompanyIdBase()), joParams.toRequestBody()) { response ->
            toolbarActivity?.hideProgress()
            val jo = response.data
            if (response.status == 201 && jo != null) {
                if (isAlive()) openEditor(jo.getString("encoded_id"), item)
            } else if (!isAlive())
                return@FirestarterK
            else if (response.status == HttpURLConnection.HTTP_PAYMENT_REQUIRED && item.isPremium)
                // A premium template needs a plan; without one no design is made.
                toast(R.string.you_have_no_active_subscriptions)
            else
                showError()
        }
    }

    private fun openEditor(projectId: String, item: DesignTemplate) {
        val i = requireContext().newIntentForClass(
            DesignEditorActivity::class.java,
            "argProjectId" to projectId,
            "argFolderId" to 0L,
            "argPreviewUrl" to item.getPreviewUrl(layoutFormat, null),
            "argCreatedFromTemplate" to true
        )
        startActivityForResult(i, 9100)
    }

    override fun getItemLayoutId(viewType: Int) = if (viewType == -1) super.getItemLayoutId(viewType) else R.layout.item_template

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<DesignTemplate> =
        if (viewType == -1) super.createViewHolder(v, viewType) else TemplateViewHolder(v)

    inner class TemplateViewHolder(v: View) : ItemViewHolder(v) {
        private val tvName: TextView = v.findViewById(R.id.tvName)

        override fun bind(position: Int, item: DesignTemplate) {
            tvName.text = item.name
            itemView.setOnClickListener { openTemplate(item) }
        }
    }
}
