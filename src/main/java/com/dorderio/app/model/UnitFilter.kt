package com.dorderio.app.model

import com.dorderio.core.base.resString
import com.dorderio.core.fragment.OptionItem
import com.dorderio.pdf.R

/**
 * Which sizes the format lists show: all, the automatic choice, or those of one measuring unit (the
 * user's "paper_measure_unit", e.g. "mm"). The last constant is the fallback for a missing unit.
 */
enum class UnitFilter : OptionItem {
    ALL_SIZES,
    AUTO,
    PX,
    IN,
    CM,
    MM;

    /** The units of the sizes the filter shows, the preferred first (all of them, or the locale's paper unit for [AUTO]). */
    val units: List<String>
        get() = when (this) {
            ALL_SIZES -> listOf("mm", "cm", "in", "px")
            AUTO -> listOf(if (java.util.Locale.getDefault().country in setOf("US", "LR", "MM")) "in" else "mm")
            else -> listOf(name.lowercase())
        }

    /** The row of the unit filter picker (UnitFilterPicker). */
    override val title: CharSequence
        get() = when (this) {
            ALL_SIZES -> resString(R.string.unit_filter_all_sizes)
            AUTO -> resString(R.string.unit_filter_auto)
            else -> name.lowercase()
        }
}
