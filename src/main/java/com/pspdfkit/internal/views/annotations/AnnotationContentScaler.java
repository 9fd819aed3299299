package com.pspdfkit.internal.views.annotations;

import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.model.PdfRect;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface used to scale annotation content when resizing it.
 */
public interface AnnotationContentScaler {

    /**
     * @param annotation     Annotation to be scaled.
     * @param mode           Current edit mode of the annotation.
     * @param configuration  Root configuration.
     * @param event          If annotation resize is triggered by {@link MotionEvent} it
     *                       will be passed by this parameter.
     * @return {@code true} if the content of the annotation can be scaled.
     */
    boolean isContentScalingAvailable(
            @NotNull Annotation annotation,
            @NotNull EditMode mode,
            @NotNull PdfConfiguration configuration,
            @Nullable MotionEvent event);

    /**
     * Scales the annotation based on old and new bounding boxes.
     *
     * @param annotation       Annotation to be scaled.
     * @param oldBoundingBox   Old bounding box of the annotation.
     * @param newBoundingBox   New bounding box of the annotation.
     */
    void scale(@NotNull Annotation annotation,
               @NotNull PdfRect oldBoundingBox,
               @NotNull PdfRect newBoundingBox);

}
