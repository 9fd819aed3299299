/*
 * Holds one detached annotation for the annotation clipboard and builds such holders either from
 * an annotation or from system clip data. createFromAnnotation picks a subclass by the
 * annotation's type. createFromClip reads only the first clip item and reuses a matching source
 * from oldSources before creating a new one. The base class's updateSystemClipboard does nothing
 * and returns false, while subclasses may override it.
 */
package com.pspdfkit.internal.annotations.clipboard.sources

import android.content.ClipData
import android.content.ClipDescription
import android.text.TextUtils
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.StampAnnotation

open class AnnotationClipboardSource private constructor(initialValue: Annotation?) {

    /** Currently cached annotation. */
    open var currentAnnotation: Annotation? = initialValue
    open val hasAnnotation: Boolean
        get() = currentAnnotation != null

    constructor() : this(null)

    open fun reset() {
        currentAnnotation = null
    }

    open fun updateSystemClipboard(): Boolean {
        return false
    }

    companion object {
        fun createFromAnnotation(annotation: Annotation): AnnotationClipboardSource {
            // Only detached annotations are accepted; an attached one makes check throw an
            // IllegalStateException.
            check(!annotation.isAttached) { "Annotation must be detached from document before it can be added to clipboard!" }

            return when (annotation) {
                is FreeTextAnnotation -> FreeTextAnnotationClipboardSource(annotation)
                is StampAnnotation -> StampAnnotationClipboardSource(annotation)
                else -> AnnotationClipboardSource(annotation)
            }
        }

        fun createFromClip(
            clipData: ClipData,
            oldSources: List<AnnotationClipboardSource>
        ): AnnotationClipboardSource? {
            // Image clips are tested before plain text, so a clip declaring both types yields a
            // stamp source.
            if (clipData.description.hasMimeType("image/*")) {
                // Check if clip contains an URI and extract it if so.
                val uri = clipData.getItemAt(0).uri ?: return null

                // Reuses an earlier stamp source for the same image URI, so the annotation it
                // already holds is returned.
                val source = oldSources.firstOrNull { it is StampAnnotationClipboardSource && it.imageFileUri == uri }
                return source ?: StampAnnotationClipboardSource(uri)
            } else if (clipData.description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                // Check if clip contains text and extract it if so.
                val text = clipData.getItemAt(0).text
                if (!TextUtils.isEmpty(text)) {
                    // The first free-text source in oldSources is changed in place to hold the new
                    // text, so callers sharing that instance see the update.
                    val source = oldSources.filterIsInstance<FreeTextAnnotationClipboardSource>().firstOrNull()?.apply {
                        setText(text.toString())
                    }
                    return source ?: FreeTextAnnotationClipboardSource(text.toString())
                }
            }

            // Reached for clips with neither type, image clips whose first item has no URI, and
            // text clips with null or empty text.
            return null
        }
    }
}
