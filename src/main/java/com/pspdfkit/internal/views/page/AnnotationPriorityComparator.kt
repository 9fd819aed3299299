/*
 * Sorts non-widget annotations before widget annotations; any other pair compares equal, so a
 * stable sort keeps their existing order.
 */
package com.pspdfkit.internal.views.page

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import java.util.Comparator

/**
 * Comparator that sorts widget annotations after all other annotations.
 */
class AnnotationPriorityComparator : Comparator<Annotation> {
    fun isWidget(annotation: Annotation) =
        AnnotationType.WIDGET === annotation.type

    /**
     * A non-widget against a widget returns -1, the reverse returns 1, and two widgets return 0.
     */
    override fun compare(o1: Annotation, o2: Annotation): Int {
        if (!isWidget(o1) && isWidget(o2)) {
            return -1
        }
        return if (isWidget(o1) && !isWidget(o2)) {
            1
        } else 0
    }
}
