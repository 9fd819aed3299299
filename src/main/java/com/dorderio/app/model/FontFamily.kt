package com.dorderio.app.model

import com.google.gson.annotations.SerializedName

/**
 * A font family and the files of its styles, by style name ("Regular", "Bold Italic", ...). Other
 * versions call it FontFamily2, its name family or familyName, and its styles styleUrls,
 * variantUrls or urls; all of them read these members.
 */
/** The name another version gives [FontFamily]. */
typealias FontFamily2 = FontFamily

open class FontFamily(
    @SerializedName("family")
    val familyName: String
) : Cloneable {
    open val name: String get() = familyName

    val family: String get() = familyName

    /** The font file url of each style, in the family's order. */
    open var styles: MutableMap<String, String> = LinkedHashMap()

    val styleUrls: MutableMap<String, String> get() = styles

    val variantUrls: MutableMap<String, String> get() = styles

    val urls: MutableMap<String, String> get() = styles

    /** The files of its styles are on a server (a brand kit's), not only on the device. */
    val isUploaded: Boolean get() = styles.isNotEmpty() && styles.values.all { it.startsWith("http") }

    public override fun clone(): FontFamily = FontFamily(familyName).also { it.styles = LinkedHashMap(styles) }

    override fun toString() = name
}
