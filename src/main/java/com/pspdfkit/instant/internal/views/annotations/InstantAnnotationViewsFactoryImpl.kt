/*
 * Builds annotation views for an InstantPdfFragment. Stamp annotations that carry a bitmap get
 * pooled InstantAssetAnnotationView objects, and every other annotation goes to
 * AnnotationViewsFactoryImpl. createAnnotationView takes views from
 * imageStampAnnotationViewRecycler, and recycleAnnotationView returns them to it.
 * recycleAnnotationView also drops them from renderedAnnotationViews, the list the creation path
 * adds them to. A document must be loaded before any view is created.
 */
package com.pspdfkit.instant.internal.views.annotations

import android.content.Context

import androidx.annotation.UiThread

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.instant.ui.InstantPdfFragment
import com.pspdfkit.internal.utilities.recycler.Recycler
import com.pspdfkit.internal.views.annotations.AnnotationView
import com.pspdfkit.internal.views.annotations.AnnotationViewsFactoryImpl
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy

/**
 * Factory which should be used when creating embedded [AnnotationView] objects in scope of [InstantPdfFragment].
 * Simply overrides [createAnnotationView] method in order to create [InstantAssetAnnotationView] for image stamps.
 */
internal class InstantAnnotationViewsFactoryImpl(
    context: Context,
    fragment: InstantPdfFragment,
    configuration: PdfConfiguration
) : AnnotationViewsFactoryImpl(context, fragment, configuration) {

    /**
     * Holds released InstantAssetAnnotationView objects so later bitmap stamps can reuse them;
     * only recycleAnnotationView puts views back.
     */
    private val imageStampAnnotationViewRecycler =
            Recycler<InstantAssetAnnotationView>(3)

    override fun createAnnotationView(
        annotation: Annotation,
        annotationRenderStrategy: AnnotationOverlayRenderStrategy.Strategy
    ): AnnotationView<*> {
        val document: PdfDocument? = pdfFragment.document
        // Views are built against the loaded document, so asking for one without a document throws
        // IllegalStateException instead of returning a view.
        if (document == null) {
            throw IllegalStateException("Annotation view can be created only while document is loaded!")
        }

        // The cast is reached only after the type check passes; stamps without a bitmap fall
        // through to the base factory.
        if (annotation.type == AnnotationType.STAMP && (annotation as StampAnnotation).hasBitmap()) {
            // get hands back a pooled view if one is available, otherwise the lambda builds a new
            // one bound to the current context, configuration and document.
            val annotationView = imageStampAnnotationViewRecycler.get {
                InstantAssetAnnotationView(context, configuration, document)
            }
                    .apply {
                        // The annotation is set on every call because a reused view may still hold
                        // the annotation it showed before.
                        this.annotation = annotation
                        // Rendered views are tracked so recycleAnnotationView can take them out of
                        // renderedAnnotationViews again.
                        if (isRenderedAnnotationView(this)) {
                            renderedAnnotationViews.add(this)
                        }
                    }
            return annotationView
        }

        return super.createAnnotationView(annotation, annotationRenderStrategy)
    }

    override fun isAnnotationViewCompatibleWithAnnotationRenderStrategy(
        annotationView: AnnotationView<*>
    ): Boolean {
        val annotation = annotationView.annotation
        // A view without an annotation is never treated as compatible.
        return if (annotation == null) {
            false
        } else if (annotation.type == AnnotationType.STAMP) {
            // Stamp annotations are only compatible with an InstantAssetAnnotationView.
            annotationView is InstantAssetAnnotationView
        } else super.isAnnotationViewCompatibleWithAnnotationRenderStrategy(annotationView)
    }

    @UiThread
    override fun recycleAnnotationView(annotationView: AnnotationView<*>) {
        // Instant views go back to their own recycler instead of super.recycleAnnotationView, and
        // they leave renderedAnnotationViews, mirroring the add in createAnnotationView.
        if (annotationView is InstantAssetAnnotationView) {
            imageStampAnnotationViewRecycler.recycle(annotationView)
            renderedAnnotationViews.remove(annotationView)
        } else {
            super.recycleAnnotationView(annotationView)
        }
    }
}
