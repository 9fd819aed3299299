package com.dorderio.app.model

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.isItalic
import com.dorderio.app.utilities.styleToWeight
import com.google.gson.annotations.SerializedName
import kotlin.math.abs

/**
 * A font family and the files of its styles, by style name ("Regular", "Bold Italic", ...). Other
 * versions call its name family or familyName, and its styles styleUrls,
 * variantUrls or urls; all of them read these members.
 */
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

    /** The brand kit that lists the family; null for a stock family. */
    @Transient
    var brandKitContext: BrandKitContext? = null

    /** Its style files are on the device only, as taken from a PDF; such a family is named but not offered. */
    val isPdfFont: Boolean get() = styles.isNotEmpty() && styles.values.none { it.startsWith("http") }

    /** The family's style nearest to [weight] and slant: the same slant first, then the closest weight. */
    fun styleFor(weight: Int, italic: Boolean): String =
        findMatchingFullname(weight, italic)
            ?: styles.keys.minByOrNull { (if (it.isItalic() == italic) 0 else 1000) + abs(it.styleToWeight() - weight) }
            ?: styleName(weight, italic)

    companion object {
        /** A family known by its name only, with no files. */
        fun create(name: String) = FontFamily(name)

        /** The stock family of that name, if the font list has it. */
        fun find(name: String): FontFamily? = Fonts.GOOGLE.lastOrNull { it.familyName == name }
    }

    public override fun clone(): FontFamily = FontFamily(familyName).also { it.styles = LinkedHashMap(styles) }

    override fun toString() = name
}
