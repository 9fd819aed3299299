package com.dorderio.app.model

import com.dorderio.core.base.gson
import com.google.gson.annotations.SerializedName
import java.util.Locale

/** A design size: width and height in a unit ("px", "mm", "in", ...), with its format key. */
class LayoutFormat : FormatCategory() {
    @SerializedName("width")
    var width: Float = 0f

    @SerializedName("height")
    var height: Float = 0f

    @SerializedName("unit")
    var unit: String? = null

    @SerializedName("custom")
    var custom: Boolean = false

    @SerializedName("personal")
    var isPersonal: Boolean = false

    @SerializedName("enabled")
    var isEnabled: Boolean = true

    @Transient
    var category: FormatCategory? = null

    var isCustom: Boolean
        @JvmName("isCustomFormat") get() = custom
        @JvmName("setCustomFormat") set(value) {
            custom = value
        }

    /** Width × height and unit, as shown beside a format's name. */
    val formattedSize: String
        get() = "${width.plain()} × ${height.plain()} ${unit ?: ""}".trim()

    fun toJson(): String = gson.toJson(this)

    /** A copy of this format (its category left out). */
    fun clone(): LayoutFormat = gson.fromJson(toJson(), LayoutFormat::class.java)

    /** A format with a width and a height, so it can be used upright or turned. */
    fun hasOrientationOption(category: FormatCategory): Boolean = width > 0f && height > 0f

    fun isAvailable(): Boolean = isEnabled

    /**
     * Whether the format passes the paper unit filter (Cache.paperMeasureUnit): screen formats (px)
     * always do; paper formats when no unit is chosen or theirs is the chosen one.
     */
    val isUnfiltered: Boolean
        get() = when (val filter = Cache.paperMeasureUnit) {
            null, UnitFilter.ALL_SIZES, UnitFilter.AUTO -> true
            else -> unit == "px" || unit.equals(filter.name, ignoreCase = true)
        }

    val isEnabledAndUnfiltered: Boolean get() = isEnabled && isUnfiltered

    /** The keys of the format's localized title and subtitle (core.base titleText/subtitleText). */
    val titleKey: String get() = key
    val subtitleKey: String? get() = subtitle

    /** One of [category]'s formats (or [category] itself, a format standing alone); [byKey] also takes a format of the same key. */
    fun isInCategory(category: FormatCategory, byKey: Boolean): Boolean =
        category === this || category.formats.any { it === this || it.id == id || byKey && key.isNotEmpty() && it.key == key }

    /** The format's key, as the server names it; null when it has none. */
    fun formatKey(): String? = key.ifEmpty { null }

    /** A format in a unit of paper (not px) can be printed. */
    val isPrintable: Boolean
        get() = unit != null && !unit.equals("px", ignoreCase = true)

    /** A format in px is made for screens. */
    val isDigital: Boolean
        get() = unit.equals("px", ignoreCase = true)

    fun setFormatName(name: String) {
        this.name = name
    }

    /** The label of a format with no name: its size. */
    fun formatLabel(): String = formattedSize

    private fun Float.plain(): String =
        if (this % 1f == 0f) toLong().toString() else String.format(Locale.US, "%.2f", this).trimEnd('0').trimEnd('.')

    /** The format's size as shown beside its title ("8.5 x 11 in"). */
    val sizeText: String get() = formattedSize

    /** Shown under [category]: one of its formats that this app uses. */
    fun isRelevantIn(category: FormatCategory): Boolean = isRelevantToApp && isInCategory(category, false)
}
