package com.dorderio.app.utilities

import com.pixplicity.sharp.Sharp
import com.pixplicity.sharp.SharpPicture

/** The SVG drawn as a picture; null when it can't be read. */
fun Sharp.toSvgPicture(): SharpPicture? = runCatching { getSharpPicture() }.getOrNull()
