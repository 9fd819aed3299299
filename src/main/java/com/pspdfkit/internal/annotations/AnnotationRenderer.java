/*
 * Renders one annotation into a caller-supplied bitmap and returns the result as an RxJava Single,
 * either through the native annotation renderer or from an appearance stream supplied by a
 * generator. Both paths first make the bitmap transparent and translate the public render
 * configuration into a native one before drawing over the whole bitmap. The annotation path needs
 * the annotation attached to a page, pushes pending property changes to native before drawing and
 * is timed with a performance trace. Only the annotation path passes the document's metadata
 * scheduler into its chain.
 */
package com.pspdfkit.internal.annotations;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.appearance.AppearanceStreamGenerator;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.document.DataProviderShim;
import com.pspdfkit.internal.jni.NativeAnnotation;
import com.pspdfkit.internal.jni.NativeAnnotationRenderer;
import com.pspdfkit.internal.jni.NativeAnnotationRenderingConfig;
import com.pspdfkit.internal.jni.NativeFormRenderingConfig;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.performanceMonitoring.PerformanceMonitoringDispatcher;
import com.pspdfkit.internal.performanceMonitoring.PerformanceMonitoringTraceNames;

import io.reactivex.rxjava3.core.Single;

import java.util.EnumSet;

public class AnnotationRenderer {
    /**
     * Called with the same bitmap object as both bitmap and targetBitmap, since renderAnnotation
     * emits the caller's bitmap; the drawing area is its full width and height.
     */
    private static Bitmap renderAnnotationToBitmap(Annotation annotation, Bitmap bitmap, AnnotationRenderConfiguration annotationRenderConfiguration, Bitmap targetBitmap) throws Throwable {
        targetBitmap.setHasAlpha(true);
        targetBitmap.eraseColor(0);
        NativeAnnotation nativeAnnotation = annotation.getInternal().getNativeAnnotation();
        // The bitmap has already been cleared when this throws, so a detached annotation leaves it
        // fully transparent and the Single fails.
        if (nativeAnnotation == null) {
            throw new IllegalStateException("Can't render annotations that aren't attached to a document page!");
        }
        PerformanceMonitoringDispatcher.TraceDispatcher traceDispatcher = Modules.getPerformanceMonitoring().trace(PerformanceMonitoringTraceNames.annotationRendering(annotation.getType()));
        traceDispatcher.start();
        // Pending property changes must reach the native annotation before it is drawn.
        annotation.getInternal().syncPropertiesToNativeAnnotation();
        NativeAnnotationRenderer.drawAnnotation(nativeAnnotation, targetBitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), renderConfigurationToNativeRenderConfiguration(annotationRenderConfiguration));
        traceDispatcher.stop();
        return targetBitmap;
    }

    private static Bitmap renderAppearanceStreamToBitmap(AppearanceStreamGenerator appearanceStreamGenerator, Annotation annotation, AnnotationRenderConfiguration annotationRenderConfiguration, Bitmap bitmap) throws Throwable {
        bitmap.setHasAlpha(true);
        bitmap.eraseColor(0);
        // When the generator declines the annotation, the result is a transparent bitmap rather
        // than an error.
        if (!appearanceStreamGenerator.shouldUseGeneratorForAnnotation(annotation)) {
            return bitmap;
        }
        // Requests the stream with an empty option set.
        DataProvider dataProviderForAnnotation = appearanceStreamGenerator.getDataProviderForAnnotation(annotation, EnumSet.noneOf(AppearanceStreamGenerator.AppearanceStreamGenerationOptions.class));
        if (dataProviderForAnnotation == null) {
            throw new IllegalStateException("Can't generate data provider for AP stream");
        }
        // The stream is placed using the annotation's bounding box and drawn from the bitmap's
        // origin across its full size.
        NativeAnnotationRenderer.drawRawAPStream(new DataProviderShim(dataProviderForAnnotation), 0, annotation.getBoundingBox(), bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), renderConfigurationToNativeRenderConfiguration(annotationRenderConfiguration));
        return bitmap;
    }

    @NonNull
    private static NativeAnnotationRenderingConfig renderConfigurationToNativeRenderConfiguration(@NonNull AnnotationRenderConfiguration annotationRenderConfiguration) {
        // Form colours and the sign-here overlay switch come from the configuration, as do
        // grayscale, inversion and redaction display; the three fixed flags between them do not
        // depend on the configuration.
        return new NativeAnnotationRenderingConfig(new NativeFormRenderingConfig(annotationRenderConfiguration.formHighlightColor, annotationRenderConfiguration.formRequiredFieldBorderColor, annotationRenderConfiguration.signHereOverlayBackgroundColor, annotationRenderConfiguration.formItemHighlightColor, annotationRenderConfiguration.showSignHereOverlay), annotationRenderConfiguration.toGrayscale, annotationRenderConfiguration.invertColors, false, true, false, annotationRenderConfiguration.drawRedactAsRedacted);
    }

    @NonNull
    public static Single<Bitmap> renderAnnotation(@NonNull final InternalPdfDocument internalPdfDocument, @NonNull final Annotation annotation, @NonNull final Bitmap bitmap, @NonNull final AnnotationRenderConfiguration annotationRenderConfiguration) {
        // The Single re-emits the caller's bitmap after it has been drawn into, so subscribers
        // receive the same object they passed in.
        return Single.just(bitmap).P0(targetBitmap -> renderAnnotationToBitmap(annotation, bitmap, annotationRenderConfiguration, targetBitmap)).O1(internalPdfDocument.getMetadataScheduler(5));
    }

    @NonNull
    public static Single<Bitmap> renderAppearanceStream(@NonNull final AppearanceStreamGenerator appearanceStreamGenerator, @NonNull final Annotation annotation, @NonNull Bitmap bitmap, @NonNull final AnnotationRenderConfiguration annotationRenderConfiguration) {
        // No scheduler is given here, so the drawing runs wherever the chain is subscribed or
        // observed.
        return Single.just(bitmap).P0(targetBitmap -> renderAppearanceStreamToBitmap(appearanceStreamGenerator, annotation, annotationRenderConfiguration, targetBitmap));
    }
}
