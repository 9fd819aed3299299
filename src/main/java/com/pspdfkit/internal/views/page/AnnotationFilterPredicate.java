/*
 * Casts each item to Annotation and hands it to MediaPlayer.matchesAnnotation, so an RxJava filter
 * keeps exactly the items for which that call returns true.
 */
package com.pspdfkit.internal.views.page;

import com.pspdfkit.annotations.Annotation;

import io.reactivex.rxjava3.functions.Predicate;

public final class AnnotationFilterPredicate implements Predicate {
    public AnnotationFilterPredicate() {}

    @Override
    public final boolean test(Object obj) {
        return MediaPlayer.matchesAnnotation((Annotation) obj);
    }

    public AnnotationFilterPredicate(int i) {}
}
