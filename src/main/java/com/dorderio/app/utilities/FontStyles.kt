package com.dorderio.app.utilities

/** The style or variant is italic. */
fun String.isItalic(): Boolean = contains("italic", true)

/** "RobotoBoldItalic" as "Roboto Bold Italic". */
fun String.decamelize(): String = replace(Regex("(?<=[a-z0-9])(?=[A-Z])"), " ")
