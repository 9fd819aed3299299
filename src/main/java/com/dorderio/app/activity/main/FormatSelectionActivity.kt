/*
 * Shows a single-column list of format category headers and their layout formats, and passes the
 * picked format on to template selection. getCache builds one flat list from the formats
 * repository, keeping only formats whose unit appears in the units passed in the intent, and may
 * add a non-printable group and a custom-format entry at the top. refreshFromNetwork fetches sizes
 * first and then formats, but only when repository data is missing or outdated. Tapping the custom
 * entry opens a unit-preset dialog; tapping any other format starts PickTemplateActivity, and an
 * OK result from it finishes this activity with the same result.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.PickTemplateActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.FormatCategory
import com.dorderio.app.model.FormatsRepository
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.Project
import com.dorderio.app.model.SizeRepository
import com.dorderio.app.network.Repository
import com.dorderio.app.utilities.FormatDisplayConfig
import com.dorderio.app.utilities.createPrintableFormatsCategory
import com.dorderio.app.utilities.disablePaperMeasurementUnitFilter
import com.dorderio.app.utilities.getUserCountry
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.hasPrint
import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.app.utilities.microApp
import com.dorderio.app.utilities.showToast
import com.dorderio.app.utilities.test.myFormats
import com.dorderio.app.widget.TextIconDrawable
import com.dorderio.core.base.accentColor
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.dpToPxInt
import com.dorderio.core.base.iconColor
import com.dorderio.core.base.resourceString
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.createIntent
import com.dorderio.core.util.displayMetrics
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.setHorizontalPadding
import com.dorderio.core.util.setTopPadding
import com.dorderio.core.util.toJson
import com.dorderio.core.util.withArgs
import com.dorderio.pdf.R
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.withContext
import org.json.JSONObject

@AndroidEntryPoint
class FormatSelectionActivity : Hilt_FormatSelectionActivity<FormatCategory>(), CustomFormatSelection {
    @Inject lateinit var repository: Repository
    @Inject lateinit var formatsRepository: FormatsRepository
    @Inject lateinit var sizeRepository: SizeRepository

    override var retryClicked: Boolean = false

    companion object {
        /**
         * View types: category headers fall through to 0, LEAF_VIEW rows are LayoutFormat items
         * and PRINTABLE_FORMATS_VIEW is the printable-formats row.
         */
        const val LEAF_VIEW = 1
        const val PRINTABLE_FORMATS_VIEW = 2

        /**
         * Key of a string-array extra listing the allowed units; when it is absent, onCreate falls
         * back to px only.
         */
        const val EXTRA_UNITS = "UNITS"
    }

    /**
     * Set in onCreate; it filters formats in getCache and picks the default unit for the
     * custom-format dialog.
     */
    private lateinit var units: Array<String>

    override fun onItemClick(v: View, position: Int) {
        // Only LayoutFormat rows react to a tap, so category headers and the printable-formats row
        // do nothing.
        when (val format = items[position]) {
            is LayoutFormat -> {
                // Matches the placeholder entry that getCache puts at index 0.
                if (format.isCustom && format.id == "0") {
                    val customFormatScreen = DialogScreen.CUSTOM_FORMAT.create()
                    // Example: a US user whose units contain "in" gets "in"; with units
                    // ["cm","in"] elsewhere the result is "cm"; with ["px"] it is "px".
                    val defaultUnit = if (getUserCountry() == Locale.US.country && "in" in units) "in" else if ("cm" in units) "cm" else "px"
                    val dialog = customFormatScreen.withArgs("UNIT" to defaultUnit)
                    showDialog(dialog)
                    return
                }
                onLayoutFormatSelected(format)

                val layoutFormat = format.toJson()

                // The request code 9200 must match the check in onActivityResult.
                startActivityForResult(
                    createIntent(this, PickTemplateActivity::class.java, "argLayoutFormat" to layoutFormat),
                    9200
                )
            }
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        recyclerView.setHorizontalPadding(dpToPxInt(8))
        recyclerView.setTopPadding(dpToPx(4).toInt())
        setLayoutManagerColumns(1)
    }

    /**
     * The PRINTABLE_FORMATS id is checked first, so that row gets its own layout whatever its
     * type.
     */
    override fun getItemViewType(position: Int): Int = when {
        items[position].id == "PRINTABLE_FORMATS" -> PRINTABLE_FORMATS_VIEW
        items[position] is LayoutFormat -> LEAF_VIEW
        else -> 0
    }

    override val useCacheAsynchronously: Boolean
        get() = true

    /**
     * True when formats are not loaded or are outdated, when printing exists but no sizes are
     * stored, or when no paper measure unit is stored in either the preferences or Cache.
     */
    override val doInitialRefreshFromNetwork: Boolean
        get() = !formatsRepository.isLoaded() || formatsRepository.isOutdated() || (!sizeRepository.hasSizes() && hasPrint()) ||
                (!getUserPreferences().contains("paper_measure_unit") && Cache.paperMeasureUnit == null)

    override fun refreshFromNetwork() {
        // With nothing to fetch, the loading state is shown and then hidden straight away, without
        // a network call.
        if (!doInitialRefreshFromNetwork) {
            showLoading()
            hideLoading()
            return
        }
        lifecycleScope.launchSafely {
            // Sizes come first; if they fail, a toast is shown and formats are never fetched.
            val success = sizeRepository.fetchSizes().success
            if (!success) {
                showToast()
                hideLoading()
                return@launchSafely
            }

            // The formats fetch is skipped when cached categories exist, are current, and either
            // the unit filter is disabled or a paper measure unit is stored.
            if (withContext(backgroundDispatcher()) { formatsRepository.categories().isNotEmpty() && !formatsRepository.isOutdated() && (disablePaperMeasurementUnitFilter() || getUserPreferences().contains("paper_measure_unit")) }) {
                showLoading()
                hideLoading()
                return@launchSafely
            }

            // The cache is cleared only when stale categories exist; an empty repository is
            // fetched without clearing.
            val ifChanged = withContext(backgroundDispatcher()) { formatsRepository.categories().isNotEmpty() && formatsRepository.isOutdated() }
            val formatsResponse = formatsRepository.fetchFormats(clearCache = ifChanged)
            // showLoading runs only after a successful fetch, but hideLoading always runs.
            if (formatsResponse.success)
                showLoading()

            hideLoading()
        }
    }

    override fun handleJsonResponse(json: JSONObject, callback: (Project, String, Long) -> Unit) {
        // Uses the CustomFormatSelection implementation rather than the base class one.
        super<CustomFormatSelection>.handleJsonResponse(json, callback)
    }

    override fun getItemLayoutRes(viewType: Int) = when (viewType) {
        LEAF_VIEW -> R.layout.item_format
        PRINTABLE_FORMATS_VIEW -> R.layout.item_printable_formats
        else -> R.layout.item_format_category
    }

    override val hostActivity: FormatSelectionActivity
        get() = this

    /**
     * The printable-formats row uses a bare SimpleViewHolder with no binding of its own.
     */
    override fun createViewHolder(v: View, viewType: Int): DefaultViewHolder = if (viewType == LEAF_VIEW) FormatButtonViewHolder(v) else if(viewType == PRINTABLE_FORMATS_VIEW) object : SimpleViewHolder(v) {} else ViewHolder(v)

    override fun onActivityResult(requestCode: Int, result: Int, data: Intent?) {
        super.onActivityResult(requestCode, result, data)
        // Only an OK result from template picking is passed back; a cancel leaves this screen
        // open.
        if (requestCode == 9200 && result == Activity.RESULT_OK) {
            setResult(result)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        units = intent.getStringArrayExtra(EXTRA_UNITS) ?: arrayOf("px")
    }

    override fun getCache(): List<FormatCategory> {
        // The non-printable group exists only when px is not allowed, printing is available, and
        // microApp is null or disabled, since a null isDisabled also differs from false; otherwise
        // it stays null and no split happens.
        val nonPrintableCategoriesAndFormats = if ("px" !in units && hasPrint())
                if (microApp?.isDisabled != false) arrayListOf<FormatCategory>()
                else null
        else
            null

        // Each relevant category expands to its header followed by its kept formats, giving one
        // flat list.
        val relevantCategoriesAndFormats = formatsRepository.categories().asSequence().filter { it.isRelevantToApp }.flatMap { formatCategory ->
            var relevantFormats = formatCategory.formats.asSequence().filter { format ->
                val unit = format.unit
                // A format is kept only if its unit is non-null and allowed, it has an orientation
                // option for this category, and it is available.
                unit != null && unit in units && format.hasOrientationOption(formatCategory) && format.isAvailable()
            }

            // With a non-printable group, formats that can't be printed are moved out of their category into it
            nonPrintableCategoriesAndFormats?.let {
                val nonPrintableFormats = relevantFormats.filterNot { it.isPrintable }
                if (nonPrintableFormats.count() > 0) {
                    relevantFormats = relevantFormats - nonPrintableFormats
                    // The category header and its non-printable formats join the group only when
                    // printable formats remain in the category.
                    if (relevantFormats.count() > 0) {
                        nonPrintableCategoriesAndFormats.add(formatCategory)
                        nonPrintableCategoriesAndFormats.addAll(nonPrintableFormats)
                    }
                }
            }

            // Without the group, the CUSTOM_FORMATS category adds its formats with no header; any
            // other category with no formats left adds nothing.
            if (nonPrintableCategoriesAndFormats != null || formatCategory.id != "CUSTOM_FORMATS") {
                if (relevantFormats.count() > 0) {
                    sequenceOf(formatCategory) + relevantFormats
                } else emptySequence<FormatCategory>()
            } else relevantFormats
        }.toMutableList()

        nonPrintableCategoriesAndFormats?.let { list ->
            if (list.isNotEmpty())
                // Example with units ["cm","in"] and category A holding printable p1 and
                // non-printable n1: the group [A, n1] goes first, giving [A, n1, A, p1].
                relevantCategoriesAndFormats.addAll(0, list)
        }

        nonPrintableCategoriesAndFormats?.let { list ->
            if (relevantCategoriesAndFormats.isNotEmpty()) {
                // The printable-formats row goes right after the group, at index 0 when the group
                // is empty, which in the example gives [A, n1, row, A, p1].
                relevantCategoriesAndFormats.add(list.size, createPrintableFormatsCategory(ArrayList()))
            }
        }

        if (!isCompanyFlow) {
            // The custom entry is inserted last at index 0, so it stays above everything except in
            // the company flow.
            relevantCategoriesAndFormats.add(0, LayoutFormat().apply { id = "0"; setFormatName(resourceString(R.string.custom_format)); isCustom = true })
        }

        return relevantCategoriesAndFormats
    }

    override fun onEventMainThread(event: Event) {
        super<CustomFormatSelection>.onEventMainThread(event)
    }

    override fun onLayoutFormatSelected(format: LayoutFormat) {
        super<CustomFormatSelection>.onLayoutFormatSelected(format)
    }

    /**
     * Binds category headers and serves as the base for the format buttons.
     */
    private open inner class ViewHolder(v: View) : DefaultViewHolder(v) {
        protected val tvName: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById<TextView>(R.id.tvName) }

        override fun bind(position: Int, item: FormatCategory) {
            val format = item as? LayoutFormat
            // Custom formats are keyed by size, so width 10, height 15 and unit "cm" give
            // "10x15cm"; all other items use their id.
            val providerName = if (format != null) {
                (if (format.isCustom) "${format.width}x${format.height}${format.unit}" else null) ?: item.id
            } else item.id

            if (item.id == "CUSTOM_FORMATS")
                myFormats.cell.custom.set(itemView)
            else
                myFormats.cell.set(itemView, providerName)

            tvName.text = item.name
        }
    }

    private inner class FormatButtonViewHolder(v: View) : ViewHolder(v) {
        /**
         * Requires the tvName view of item_format to be a MaterialButton.
         */
        private val bFormat = tvName as MaterialButton

        override fun bind(position: Int, item: FormatCategory) {
            super.bind(position, item)
            if (item.name.isEmpty())
                tvName.text = (item as LayoutFormat).formatLabel()
            // The cast holds because only LEAF_VIEW rows, which are always LayoutFormat, use this
            // holder.
            val f = FormatDisplayConfig.from(item as LayoutFormat)
            val iconId = f.iconId
            val displayName = f.displayName
            val descriptor = f.descriptor
            tvName.text = displayName

            // The icon comes from the config's resource id when it is non-zero, else from a text
            // drawable built from the descriptor (white text sized 12sp on the accent color), else
            // the document icon tinted with iconColor.
            if (iconId != 0)
                bFormat.setIconResource(iconId)
            else if (descriptor != null)
                bFormat.apply {
                    icon = TextIconDrawable(
                        descriptor,
                        Color.WHITE,
                        12 * this@FormatSelectionActivity.displayMetrics.scaledDensity,
                        this@FormatSelectionActivity.accentColor,
                        dpToPx(12f)
                    )
                }
            else
                bFormat.apply {
                    setIconResource(R.drawable.document)
                    iconTint = ColorStateList.valueOf(this@FormatSelectionActivity.iconColor)
                }
        }
    }
}
