package com.dorderio.app.model

/**
 * Matches formats of the custom formats category.
 */
object CustomFormatsFilter : (Format2) -> Boolean {
    /**
     * Exact, case-sensitive comparison, so a differently cased key will not match.
     */
    override operator fun invoke(it: Format2): Boolean = it.categoryKey == "CUSTOM_FORMATS"
}
