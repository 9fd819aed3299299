package com.dorderio.app.utilities

import com.dorderio.app.model.styleName

/** The font weight a style or variant names: "Semi Bold Italic" 600, "700italic" 700, "Italic" or "Regular" 400. */
fun String.fontWeight(): Int {
    Regex("\\d{3}").find(this)?.let { return it.value.toInt() }
    val name = replace(" ", "").lowercase()
    return listOf(100 to "thin", 200 to "extralight", 200 to "ultralight", 300 to "light", 500 to "medium", 600 to "semibold",
        600 to "demibold", 800 to "extrabold", 800 to "ultrabold", 700 to "bold", 900 to "black", 900 to "heavy")
        .firstOrNull { name.contains(it.second) }?.first ?: 400
}

/** The style or variant is italic. */
fun String.isItalic(): Boolean = contains("italic", true)

/** The style name of a variant or file name: "700italic" gives "Bold Italic", "Roboto Light" "Light". */
fun String.toStyleName(): String = styleName(fontWeight(), isItalic())

/** "RobotoBoldItalic" as "Roboto Bold Italic". */
fun String.decamelize(): String = replace(Regex("(?<=[a-z0-9])(?=[A-Z])"), " ")
