package com.dorderio.app.fragments.editor

import com.dorderio.app.model.FontFamily

/**
 * Keeps only families that are not hidden: a PDF's own fonts are.
 */
internal object VisibleFamilyFilter : (FontFamily) -> Boolean {
    override fun invoke(it: FontFamily) = !it.isPdfFont
}
