package com.dorderio.app.model

/** The weights' names, as font styles are named ("Bold", "Extra Light", ...). */
internal val FONT_WEIGHT_NAMES = linkedMapOf(
    100 to "Thin", 200 to "Extra Light", 300 to "Light", 400 to "Regular", 500 to "Medium",
    600 to "Semi Bold", 700 to "Bold", 800 to "Extra Bold", 900 to "Black"
)

/** The style name of [weight] and [italic]: 400 gives "Regular" or "Italic", 700 italic "Bold Italic". */
fun styleName(weight: Int, italic: Boolean): String {
    val weightName = FONT_WEIGHT_NAMES[weight] ?: weight.toString()
    return when {
        !italic -> weightName
        weight == 400 -> "Italic"
        else -> "$weightName Italic"
    }
}
