package com.dorderio.core.util

import com.dorderio.app.utilities.RenderSize

/** The end of the name of a page render cached at this size: its width and the JPEG extension. */
val RenderSize.fileSuffix: String get() = "_${width}.jpg"
