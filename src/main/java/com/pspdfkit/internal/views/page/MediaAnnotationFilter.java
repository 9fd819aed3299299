/*
 * Hit-detector filter that accepts an annotation exactly when MediaPlayer.isLinkAnnotation returns
 * true for it, passing the annotation through unchanged and returning that result as is.
 */
package com.pspdfkit.internal.views.page;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.views.page.helpers.EditableAnnotationHitDetector;

public final class MediaAnnotationFilter implements EditableAnnotationHitDetector.AnnotationFilter {
    public MediaAnnotationFilter() {}

    @Override
    public final boolean filter(Annotation annotation) {
        return MediaPlayer.isLinkAnnotation(annotation);
    }

    public MediaAnnotationFilter(int i) {}
}
