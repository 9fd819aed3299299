/*
 * Downcasts public annotation-provider and document references to their internal implementation
 * types.
 */
package com.pspdfkit.internal.utilities

import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.annotations.AnnotationProviderImpl
import com.pspdfkit.internal.model.InternalPdfDocument

/**
 * A plain cast, so a receiver of any other implementation throws ClassCastException.
 */
fun AnnotationProvider.asInternal(): AnnotationProviderImpl = this as AnnotationProviderImpl
fun PdfDocument.asInternalDocument(): InternalPdfDocument = this as InternalPdfDocument
