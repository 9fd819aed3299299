package com.pspdfkit.internal.performanceMonitoring

import com.pspdfkit.annotations.AnnotationType

/**
 * Performance monitoring trace names.
 */
object PerformanceMonitoringTraceNames {
    const val UNDO = "undo"
    const val REDO = "redo"

    /**
     * Composed names take the form "annotation_rendering(<type name>)", giving one trace per
     * annotation type.
     */
    private const val ANNOTATION_RENDERING = "annotation_rendering"
    /**
     * Composed annotation rendering trace name.
     */
    @JvmStatic
    fun annotationRendering(type: AnnotationType) = "$ANNOTATION_RENDERING(${type.name})"
}
