/*
 * Holds a free-text annotation for the clipboard, either given directly or built from plain text
 * as a 100 by 100 rectangle on page index 0 with text size 12. setText rewrites the held
 * annotation's contents, creating an annotation if none is held. updateSystemClipboard copies the
 * contents and name to the system clipboard.
 */
package com.pspdfkit.internal.annotations.clipboard.sources

import android.graphics.RectF
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.internal.utilities.ClipboardUtils
import java.util.Objects

class FreeTextAnnotationClipboardSource : AnnotationClipboardSource {
    constructor(text: String) {
        currentAnnotation = createAnnotationForText(text)
    }

    constructor(annotation: FreeTextAnnotation) {
        currentAnnotation = annotation
    }

    private fun createAnnotationForText(text: String): FreeTextAnnotation {
        return FreeTextAnnotation(0, RectF(0.0f, 0.0f, 100.0f, 100.0f), text).also {
            it.textSize = 12.0f
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FreeTextAnnotationClipboardSource) return false
        return currentAnnotation?.contents == other.currentAnnotation?.contents
    }

    override fun hashCode(): Int {
        // With no annotation or no contents, 0 is hashed instead, so two such sources, which
        // equals treats as equal, share a hash.
        return Objects.hash(currentAnnotation?.contents ?: 0)
    }

    fun setText(text: String) {
        (currentAnnotation as? FreeTextAnnotation)?.apply { contents = text }
            ?: let { currentAnnotation = createAnnotationForText(text) }
    }

    override fun updateSystemClipboard(): Boolean {
        // Returns false when no free-text annotation is held, for example after reset.
        return (currentAnnotation as? FreeTextAnnotation)?.let {
            ClipboardUtils.setClipboardText(it.contents, it.name)
        } ?: run {
            false
        }
    }
}
