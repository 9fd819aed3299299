package com.pspdfkit.internal.views.annotations;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BlendMode;
import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.ui.overlay.OverlayLayoutParams;
import com.pspdfkit.utils.PageRect;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Helper class with static methods to create shared functionality in multiple {@link AnnotationView}
 * implementations.
 */
public class AnnotationViewHelper {

    /**
     * Only these types take the NOZOOM flag or the noZoom argument into account. All other types
     * are always laid out with noZoom false and anchored top-left.
     */
    private static final EnumSet<AnnotationType> ANNOTATION_TYPES_SUPPORTING_NO_ZOOM = EnumSet.of(
            AnnotationType.NOTE,
            AnnotationType.FILE,
            AnnotationType.SOUND,
            AnnotationType.STAMP,
            AnnotationType.FREETEXT);

    /**
     * Returns current background color to be used to make it match the {@link BlendMode}.
     *
     * @param mode {@link BlendMode}.
     *
     * @return A color to be used as a background to make it match the specified {@link BlendMode}.
     */
    @ColorInt
    public static int getBackgroundColorForBlendMode(@NonNull final BlendMode mode) {
        // Each colour leaves pixels unchanged under its mode: white is neutral for MULTIPLY and
        // black for SCREEN. Other modes get a transparent background.
        switch (mode) {
            case MULTIPLY:
                return Color.WHITE;
            case SCREEN:
                return Color.BLACK;
            default:
                return Color.TRANSPARENT;
        }
    }

    /**
     * Creates bounding box for the provided annotations.
     *
     * @param annotations Annotations.
     * @return Bounding box for the provided annotations.
     */
    @NonNull
    private static RectF getBoundingBox(@NonNull final List<? extends Annotation> annotations) {
        // With no annotations the result is an empty RectF at 0,0 rather than a union of nothing.
        if (annotations.isEmpty()) {
            return new RectF();
        }

        final List<RectF> boundingBoxes = new ArrayList<>(annotations.size());
        for (final Annotation annotation : annotations) {
            boundingBoxes.add(annotation.getBoundingBox());
        }

        return MathUtils.createPdfRectUnion(boundingBoxes);
    }

    /**
     * Returns inverted {@link BlendMode} for given mode.
     *
     * @return Inverted {@link BlendMode}.
     */
    public static BlendMode getInvertedBlendMode(final BlendMode blendMode) {
        // Only MULTIPLY and SCREEN swap. Every other mode is returned as given.
        if (blendMode == BlendMode.MULTIPLY) { return BlendMode.SCREEN; }
        if (blendMode == BlendMode.SCREEN) { return BlendMode.MULTIPLY; }
        return blendMode;
    }

    /**
     * Gets the paint object for {@link BlendMode}.
     *
     * @param paint A paint to use. If null a new one will be created.
     * @param blendMode {@link BlendMode}.
     *
     * @return A paint object for given {@link BlendMode}.
     */
    @NonNull
    public static Paint getPaintForBlendMode(@Nullable Paint paint, @NonNull final BlendMode blendMode) {
        if (paint == null) {
            paint = new Paint();
        } else {
            // A reused paint is reset so that no xfermode, colour or flag from an earlier use
            // carries over.
            paint.reset();
        }
        // NORMAL leaves the xfermode unset after the reset, so default drawing applies.
        if (blendMode != BlendMode.NORMAL) {
            paint.setXfermode(new PorterDuffXfermode(getXferModeForBlendMode(blendMode)));
        }
        return paint;
    }

    /**
     * Gets updated {@link OverlayLayoutParams} after annotation editing.
     *
     * @param annotationView Annotation view.
     * @param noZoom Whether no-zoom should be applied to annotations that support it.
     * @return Updated layout params.
     */
    @NonNull
    public static OverlayLayoutParams getUpdatedLayoutParams(@NonNull final AnnotationView<?> annotationView, final boolean noZoom) {
        // Get the old or create a new layout params for this view.
        final OverlayLayoutParams layoutParams;
        // Existing params are changed in place, so the returned object can be the very instance
        // already attached to the view.
        if (annotationView.asView().getLayoutParams() instanceof OverlayLayoutParams) {
            layoutParams = (OverlayLayoutParams) annotationView.asView().getLayoutParams();
        } else {
            layoutParams = new OverlayLayoutParams();
        }

        // Get the bounding box.
        RectF boundingBox = null;
        // Groups only get the union of their boxes. noZoom and layoutPosition keep whatever values
        // the params already had.
        if (annotationView instanceof AnnotationViewGroup) {
            final AnnotationViewGroup annotationViewGroup = (AnnotationViewGroup) annotationView;

            boundingBox = getBoundingBox(annotationViewGroup.getAnnotations());
        } else {
            // A null annotation leaves boundingBox null, so the existing pageRect is kept
            // unchanged.
            final Annotation annotation = annotationView.getAnnotation();
            if (annotation != null) {
                boundingBox = annotation.getBoundingBox();

                // Check if annotation is a no-zoom annotation.
                final boolean isNoZoomAnnotation = isNoZoomSupported(annotation) && (noZoom || annotation.hasFlag(AnnotationFlags.NOZOOM));

                // Set layout params no-zoom specific values.
                layoutParams.noZoom = isNoZoomAnnotation;

                // No-zoom views are positioned by their centre, and all others by their top-left
                // corner.
                layoutParams.layoutPosition = isNoZoomAnnotation
                        ? OverlayLayoutParams.LayoutPosition.CENTER : OverlayLayoutParams.LayoutPosition.TOP_LEFT;
            }
        }

        // Update layout params bounding box.
        if (boundingBox != null) {
            layoutParams.pageRect.set(boundingBox);
        }

        // Return the updated layout params.
        return layoutParams;
    }

    /**
     * Gets the {@link PorterDuff.Mode} for {@link BlendMode}.
     *
     * @param mode {@link BlendMode}.
     * @return A XFermode for given {@link BlendMode}.
     */
    @NonNull
    public static PorterDuff.Mode getXferModeForBlendMode(@NonNull final BlendMode mode) {
        switch (mode) {
            case MULTIPLY:
                return PorterDuff.Mode.MULTIPLY;
            case SCREEN:
                return PorterDuff.Mode.SCREEN;
            case OVERLAY:
                return PorterDuff.Mode.OVERLAY;
            case DARKEN:
                return PorterDuff.Mode.DARKEN;
            case LIGHTEN:
                return PorterDuff.Mode.LIGHTEN;
            // NORMAL and any mode not listed map to SRC, which replaces the destination pixels.
            case NORMAL:
            default:
                return PorterDuff.Mode.SRC;
        }
    }

    /**
     * Checks if the annotation supports no-zoom flag set as annotation flag.
     *
     * @param annotation Annotation.
     * @return {@code true} when supported, if not returns {@code false}.
     */
    private static boolean isNoZoomSupported(@NonNull final Annotation annotation) {
        // Only the annotation type is checked here. The NOZOOM flag is checked separately by the
        // caller.
        return ANNOTATION_TYPES_SUPPORTING_NO_ZOOM.contains(annotation.getType());
    }

    /**
     * Refreshes the {@link OverlayLayoutParams} of the {@link AnnotationView} {@link android.view.View}.
     *
     * @param annotationView The {@link AnnotationView} that should have its {@link android.view.ViewGroup.LayoutParams}
     *                       refreshed.
     */
    public static void refreshLayoutParams(@NonNull final AnnotationView<?> annotationView) {
        // noZoom is passed as false, so only an annotation's own NOZOOM flag can make it no-zoom.
        annotationView.asView().setLayoutParams(getUpdatedLayoutParams(annotationView, false));
    }

    /**
     * Refreshes the {@link PageRect} of the {@link AnnotationView}.
     *
     * @param annotationView Annotation view.
     * @param pageRect PageRect to refresh.
     */
    public static void updatePageRect(@NonNull final AnnotationView<?> annotationView, @NonNull final PageRect pageRect) {
        // Because the params may be updated in place, this can also change the view's current
        // layout params, without calling setLayoutParams.
        pageRect.set(getUpdatedLayoutParams(annotationView, false).pageRect);
    }

}
