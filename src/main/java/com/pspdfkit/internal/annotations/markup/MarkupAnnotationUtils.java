package com.pspdfkit.internal.annotations.markup;

import android.graphics.RectF;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BaseRectsAnnotation;
import com.pspdfkit.annotations.UnderlineAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.annotations.ListToObservableMapper;
import com.pspdfkit.internal.utilities.RectUtils;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Utility methods for markup annotation changes.
 */
public final class MarkupAnnotationUtils {

    /**
     * Only these types are accepted by getOverlappingMarkupAnnotation; any other type throws
     * before the page is queried.
     */
    private static final EnumSet<AnnotationType> markupTypes = EnumSet.of(
        AnnotationType.REDACT,
        AnnotationType.HIGHLIGHT,
        AnnotationType.SQUIGGLY,
        AnnotationType.STRIKEOUT,
        AnnotationType.UNDERLINE
    );

    /**
     * The name which we will assign to returned defaultBaseAnnotation.
     */
    public static final String BASE_RECT_DEFAULT_NAME = "com.pspdfkit.internal.annotations.markup.default-rect-name";
    // Returned when no overlapping markup annotation is found.
    public static final BaseRectsAnnotation defaultBaseAnnotation = new UnderlineAnnotation(0, Collections.emptyList());

    /**
     * Returns the annotation with color {@code color}, alpha {@code alpha} and type {@code type}
     * which overlaps with the passed rect list.
     * Otherwise, the default annotation is returned.
     */
    public static BaseRectsAnnotation getOverlappingMarkupAnnotation(
        @NonNull PdfDocument document,
        @IntRange(from = 0) int pageIndex,
        @NonNull AnnotationType type,
        @ColorInt int color,
        @FloatRange(from = 0.0, to = 1.0) float alpha,
        @NonNull List<RectF> rects
    ) {
        // Because the type is checked here, annotations matching it below are markup annotations,
        // which makes the BaseRectsAnnotation cast safe to rely on.
        if (!markupTypes.contains(type)) {
            throw new IllegalArgumentException(String.format(
                "The passed annotation type (%s) is not a markup annotation " + "(%s)",
                type,
                markupTypes
            ));
        }

        // We use an internal name to signify that we use default rect for that annotation.
        defaultBaseAnnotation.setName(BASE_RECT_DEFAULT_NAME);

        return (BaseRectsAnnotation) document
            .getAnnotationProvider()
            .getAnnotationsAsync(pageIndex)
            .p2(new ListToObservableMapper(0))
            .j2(annotation -> {
                // The type is compared first so the cast below only ever sees annotations of the
                // requested markup type.
                if (annotation.getType() != type) {
                    return false;
                }
                final BaseRectsAnnotation rectsAnnotation = (BaseRectsAnnotation) annotation;
                // Check if the annotation matches the parameters.
                if (rectsAnnotation.getColor() != color) {
                    return false;
                }
                // Alpha must match exactly as a float, so 0.5f and 0.50001f count as different
                // annotations.
                if (rectsAnnotation.getAlpha() != alpha) {
                    return false;
                }
                // Then check if the annotation is actually overlapping.
                RectF boundingBox = rectsAnnotation.getBoundingBox();
                // Sort the rects so that left/right and top/bottom are in order before testing for overlap.
                boundingBox.sort();
                // One scratch rect is reused for every test so that sort() never reorders the
                // caller's rects.
                RectF rect = new RectF();
                for (RectF testRect : rects) {
                    rect.set(testRect);
                    rect.sort();
                    // RectF.intersects needs a real overlap: rects that only touch, such as
                    // left/right 0..10 and 10..20, do not match.
                    if (RectF.intersects(rect, boundingBox)) {
                        return true;
                    }
                }
                return false;
            })
            .U(BaseRectsAnnotation.class)
            .h(defaultBaseAnnotation);
    }

    /**
     * Merges the {@code newRects} into the {@code annotation}'s rect list, removing rects contained in other rects.
     */
    public static void mergeRectsIntoAnnotation(@NonNull BaseRectsAnnotation annotation, @NonNull List<RectF> newRects) {
        List<RectF> oldRects = annotation.getRects();

        // An annotation without a rect list is left unchanged and receives none of the new rects.
        if (oldRects == null) {
            return;
        }

        // The old rects come first and the new ones follow; contained rects are then dropped from
        // the combined list.
        List<RectF> rects = RectUtils.copyList(oldRects);
        rects.addAll(RectUtils.copyList(newRects));
        // Remove any rects which are contained inside other rects.
        RectUtils.removeContainedPdfRects(rects);
        annotation.setRects(rects);
    }
}
