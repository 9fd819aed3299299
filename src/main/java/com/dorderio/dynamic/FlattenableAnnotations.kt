package com.dorderio.dynamic

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.document.PdfDocument
import java.util.EnumSet

/**
 * Returns the document's annotations of every type except those in
 * PspdfDocument.nonFlattenedTypes, using the complement of that set.
 */
suspend fun flattenableAnnotations(document: PdfDocument): List<Annotation> =
    document.annotationProvider.getAllAnnotationsOfType(EnumSet.complementOf(PspdfDocument.nonFlattenedTypes))
