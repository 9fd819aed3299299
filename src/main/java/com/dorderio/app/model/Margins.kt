package com.dorderio.app.model

/** A print's margins (bleed or slug) on each side, in [units] ("cm" unless the editor says otherwise). */
class Margins(val left: Double, val top: Double, val right: Double, val bottom: Double, val units: String)
