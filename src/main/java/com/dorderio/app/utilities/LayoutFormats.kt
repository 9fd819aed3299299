package com.dorderio.app.utilities

import com.dorderio.app.Dorderio
import com.dorderio.app.model.Cache
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.UnitFilter
import com.dorderio.app.model.Size

/** The formats loaded for the user (each category's, and those standing alone) that are [size] in [unit]. */
fun layoutFormatsFor(size: Size, unit: String): List<LayoutFormat> =
    Dorderio.formatsRepository.formats.flatMap { (it as? LayoutFormat)?.let(::listOf) ?: it.formats }
        .filter { it.unit == unit && it.width == size.width && it.height == size.height }

/** The unit the user's format lists filter by; a missing one falls back as the user's settings do (the last). */
fun unitFilter(): UnitFilter = Cache.paperMeasureUnit ?: UnitFilter.values().last()
