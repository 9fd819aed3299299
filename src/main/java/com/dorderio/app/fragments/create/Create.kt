package com.dorderio.app.fragments.create

import android.view.View
import android.widget.TextView
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.model.FormatCategory
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.TemplateCollection
import com.dorderio.app.utilities.showError
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.withArgs
import com.dorderio.pdf.R

/**
 * The CREATE tab (Screen.CREATE): the design formats by category, from the formats repository. A
 * tap on a format opens its templates (Screen.TEMPLATES).
 */
class Create : RecyclerScreenFragment<FormatCategory>() {
    override val screen = Screen.CREATE

    /** Each category's header, followed by its formats. */
    override fun getCache(): List<FormatCategory> =
        Dorderio.formatsRepository.categories().flatMap { listOf(it) + it.formats }

    override fun refreshFromNetwork() {
        recyclerUiScope.launchSafely {
            val result = Dorderio.formatsRepository.fetchFormats()
            if (!isAlive()) return@launchSafely
            finishRefresh(false, result.success, true)
        }
    }

    /** Ends a refresh: the formats show again when it succeeded, otherwise the error. */
    fun finishRefresh(voluntaryRefresh: Boolean, success: Boolean, fromNetwork: Boolean) {
        if (success)
            setItems(getCache())
        else
            showError()
    }

    /** The group of formats this screen is limited to ("argTemplatesCollection", by ordinal), if any. */
    val templateCollection: TemplateCollection?
        get() = arguments?.getInt("argTemplatesCollection", -1)?.let { TemplateCollection.values().getOrNull(it) }

    /** The company's own formats are shown ("argShowCompanyFormats"). */
    val showCompanyFormats get() = arguments?.getBoolean("argShowCompanyFormats") == true

    val usesOwnCompany get() = com.dorderio.app.utilities.usesOwnCompany()

    fun formatsRepository() = Dorderio.formatsRepository

    fun sizeRepository() = Dorderio.formatsRepository.sizeRepository

    /** The standard print sizes, as the size repository last loaded them. */
    val printSizeOptions get() = sizeRepository()

    fun setProgressVisibility(visibility: Int) {
        toolbarActivity?.setProgressVisibility(visibility)
    }

    override fun getItemViewType(position: Int) = if (items[position] is LayoutFormat) 1 else 0

    override fun getItemLayoutId(viewType: Int) = if (viewType == 1) R.layout.item_format else R.layout.item_format_category

    override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<FormatCategory> = ViewHolder(v)

    inner class ViewHolder(v: View) : ItemViewHolder(v) {
        private val tvName: TextView = v.findViewById(R.id.tvName)

        override fun bind(position: Int, item: FormatCategory) {
            tvName.text = item.name
            val format = item as? LayoutFormat
            itemView.setOnClickListener(format?.let { f ->
                View.OnClickListener {
                    toolbarActivity?.showFragment(Screen.TEMPLATES.create().withArgs("argLayoutFormat" to f.toJson(), "argShowTitle" to true))
                }
            })
        }
    }
}
