package com.dorderio.app.model

/**
 * Matches formats of the custom formats category.
 */
object CustomFormatsFilter : (LayoutFormat) -> Boolean {
    /**
     * Exact, case-sensitive comparison, so a differently cased key will not match.
     */
    override operator fun invoke(it: LayoutFormat): Boolean = it.category?.key == "CUSTOM_FORMATS"
}
