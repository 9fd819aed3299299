package com.dorderio.app.utilities

import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitFont
import com.dorderio.app.model.FONT_WEIGHT_NAMES
import com.dorderio.app.model.FontFamily
import com.dorderio.app.model.styleName

/**
 * Font variants are named as the font service names them ("regular", "italic", "700", "700italic");
 * styles as people read them ("Regular", "Italic", "Bold", "Bold Italic"). Each function here takes
 * either form.
 */
private fun String.weightAndItalic(): Pair<Int, Boolean> {
    val lower = lowercase()
    val italic = "italic" in lower
    val weight = lower.takeWhile { it.isDigit() }.toIntOrNull()
        // Longest names first, so "extra bold" is not read as "bold"
        ?: FONT_WEIGHT_NAMES.entries.sortedByDescending { it.value.length }
            .firstOrNull { (_, name) -> name.lowercase() in lower || name.lowercase().replace(" ", "") in lower }?.key
        ?: 400
    return weight to italic
}

/** The style name of a variant: "700italic" gives "Bold Italic", "regular" "Regular". */
fun String.variantToStyle(): String = weightAndItalic().let { (weight, italic) -> styleName(weight, italic) }

/** The weight of a style or variant: "Bold Italic" gives 700. */
fun String.styleToWeight(): Int = weightAndItalic().first

/** The variant name of a style: "Bold Italic" gives "700italic"; 400 gives "regular"/"italic", or "400"/"400italic" when [numericRegular]. */
fun String.toVariantName(numericRegular: Boolean): String {
    val (weight, italic) = weightAndItalic()
    return when {
        weight == 400 && !numericRegular -> if (italic) "italic" else "regular"
        else -> "$weight${if (italic) "italic" else ""}"
    }
}

/** One spelling for a variant or style name, so that "700" and "Bold" match. */
fun normalizeVariantName(name: String): String = name.variantToStyle()

/** The family and variant of a font file name: "Open_Sans-BoldItalic.ttf" gives ("Open Sans", "700italic"). */
fun String.toFontFamilyAndVariant(): Pair<String, String> {
    val base = substringAfterLast('/').substringBeforeLast('.').replace('_', ' ')
    val family = base.substringBeforeLast('-').trim()
    val style = if ('-' in base) base.substringAfterLast('-').replace(Regex("(?<=[a-z])(?=[A-Z])"), " ") else "Regular"
    return family to style.toVariantName(false)
}

/** A font family for each of [fonts], its styles named from the fonts' variants ("700" becomes "Bold"). */
fun BrandKitContext.fontFamiliesOf(fonts: List<BrandKitFont>): List<FontFamily> = fonts.map { font ->
    FontFamily(font.family).apply {
        for (variant in font.variants)
            styles.getOrPut(normalizeVariantName(variant.name)) { variant.url }
    }
}
