package com.dorderio.app.utilities

import com.dorderio.core.util.logException
import com.pixplicity.sharp.Sharp
import com.pixplicity.sharp.SharpPicture

/** The rendered SVG; null (and logged) when it is no readable SVG. */
fun Sharp.shapeOf(): SharpPicture? = try {
    getSharpPicture()
} catch (e: IllegalArgumentException) {
    logException(e)
    null
}
