package com.dorderio.app.model

/** A unit a format's size can be given in ([code], e.g. "mm"), with the smallest and largest size allowed in it. */
class SizeUnit(
    val code: String,
    val minWidth: Double,
    val maxWidth: Double,
    val minHeight: Double,
    val maxHeight: Double
)
