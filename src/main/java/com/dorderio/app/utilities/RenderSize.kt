package com.dorderio.app.utilities

/** The sizes page previews are rendered and cached at: the width in pixels and the JPEG quality. */
enum class RenderSize(val width: Int, val quality: Int) {
    TINY(150, 70),
    SMALL(300, 85)
}
