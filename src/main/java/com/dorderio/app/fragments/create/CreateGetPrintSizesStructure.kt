package com.dorderio.app.fragments.create

import com.dorderio.app.model.Size

/**
 * Every size as "WIDTHxHEIGHT" followed by its unit, grouped by unit.
 */
internal suspend fun Create.getPrintSizesStructure(): List<String> =
    printSizeOptions.sizesByUnit.toSortedMap().flatMap { (unit, list) ->
        list.asIterable().map { "${it.width}x${it.height}$unit" }
    }
