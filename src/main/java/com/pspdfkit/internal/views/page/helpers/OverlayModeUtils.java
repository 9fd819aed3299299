package com.pspdfkit.internal.views.page.helpers;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Classifies annotation types for overlay drawing mode, which has license-dependent rules and a
 * fixed set of types that are always on.
 */
public class OverlayModeUtils {

    /**
     * Only these types can ever pass supportsAnnotationOverlay(); any other type is rejected
     * without a license check.
     */
    public static final EnumSet<AnnotationType> OVERLAY_ANNOTATION_TYPES = EnumSet.noneOf(AnnotationType.class);
    public static final EnumSet<AnnotationType> DEFAULT_OVERLAY_TYPES;

    static {
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.HIGHLIGHT);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.STRIKEOUT);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.UNDERLINE);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.SQUIGGLY);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.FREETEXT);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.NOTE);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.STAMP);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.INK);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.LINE);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.SQUARE);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.CIRCLE);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.POLYGON);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.POLYLINE);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.FILE);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.SOUND);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.WIDGET);
        OVERLAY_ANNOTATION_TYPES.add(AnnotationType.REDACT);

        // These types pass supportsAnnotationOverlay() with no license check and are added to
        // every sanitized type set.
        DEFAULT_OVERLAY_TYPES = EnumSet.of(AnnotationType.NOTE, AnnotationType.FILE, AnnotationType.SOUND);
    }

    /**
     * Filter types of annotation which should be used in overlay drawing mode. The provided
     * enum set has to contain only annotation types which are only rendered as a bitmap.
     *
     * @param annotationTypes A set of annotation types of which those which are only rendered as
     *                        bitmap in the page bitmap will be included in the result set.
     * @return A set of annotation types which have to be only rendered as bitmap in the page
     * bitmap.
     */
    @NonNull
    public static EnumSet<AnnotationType> getLowMemoryAnnotationTypesForOverlayMode(@NonNull EnumSet<AnnotationType> annotationTypes) {
        EnumSet<AnnotationType> result = EnumSet.noneOf(AnnotationType.class);
        for (AnnotationType annotationType : annotationTypes) {
            // Only NOTE, FILE, FREETEXT and SOUND pass, so the result is always a subset of those
            // four, and empty for empty input.
            if (!hasRenderedAnnotationView(annotationType)) {
                result.add(annotationType);
            }
        }
        return result;
    }

    /**
     * Returns false only for NOTE, FILE, FREETEXT and SOUND; every other type, including ones
     * outside OVERLAY_ANNOTATION_TYPES, gives true.
     */
    public static boolean hasRenderedAnnotationView(@NonNull AnnotationType annotationType) {
        if (annotationType == AnnotationType.NOTE || annotationType == AnnotationType.FILE ||
                annotationType == AnnotationType.FREETEXT || annotationType == AnnotationType.SOUND) {
            return false;
        }
        return true;
    }

    /**
     * Sanitize the annotation types we want to use in overlay drawing mode. We have a certain
     * set of supported annotation types which are only rendered in overlay mode.
     *
     * @param annotationTypes A set of annotation types we want to use in overlay drawing mode.
     * @return The filtered set of annotation types.
     */
    @NonNull
    public static EnumSet<AnnotationType> sanitizeAnnotationTypesForOverlayMode(@NonNull EnumSet<AnnotationType> annotationTypes) {
        EnumSet<AnnotationType> result = EnumSet.noneOf(AnnotationType.class);
        for (AnnotationType annotationType : annotationTypes) {
            if (supportsAnnotationOverlay(annotationType)) {
                result.add(annotationType);
            }
        }
        // Added after filtering, so the result always holds NOTE, FILE and SOUND, even for an
        // empty input set.
        result.addAll(DEFAULT_OVERLAY_TYPES);
        return result;
    }

    @NonNull
    public static List<Annotation> sanitizeAnnotationsForOverlayMode(@NonNull List<Annotation> annotations) {
        // Keeps the input order and only drops entries; the input list is not modified.
        ArrayList<Annotation> result = new ArrayList<>(annotations.size());
        for (Annotation annotation : annotations) {
            if (supportsAnnotationOverlay(annotation)) {
                result.add(annotation);
            }
        }
        return result;
    }

    public static boolean supportsAnnotationOverlay(@NonNull Annotation annotation) {
        return supportsAnnotationOverlay(annotation.getType());
    }

    public static boolean supportsLowMemoryAnnotationOverlay(@NonNull Annotation annotation) {
        // Both checks must hold, so FREETEXT never qualifies even though it has no rendered view,
        // unless the license allows editing.
        return supportsAnnotationOverlay(annotation) && !hasRenderedAnnotationView(annotation.getType());
    }

    public static boolean supportsAnnotationOverlay(@NonNull AnnotationType annotationType) {
        if (OVERLAY_ANNOTATION_TYPES.contains(annotationType)) {
            if (DEFAULT_OVERLAY_TYPES.contains(annotationType)) {
                return true;
            } else if (annotationType == AnnotationType.WIDGET) {
                // The license is queried on every call rather than cached, so a license change
                // takes effect on the next check.
                return Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.ACRO_FORMS);
            } else {
                return Modules.getFeatures().canEditAnnotationsOrSignaturesWithLicense();
            }
        } else {
            return false;
        }
    }
}
