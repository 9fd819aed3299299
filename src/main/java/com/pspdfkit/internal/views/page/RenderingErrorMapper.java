/*
 * RxJava function that casts the incoming error to Throwable and returns the result of
 * AnnotationRenderingCoordinator.returnEmptyOnError for it.
 */
package com.pspdfkit.internal.views.page;

import io.reactivex.rxjava3.functions.Function;

public final class RenderingErrorMapper implements Function {
    public RenderingErrorMapper() {}

    @Override
    public final Object apply(Object obj) {
        return AnnotationRenderingCoordinator.returnEmptyOnError((Throwable) obj);
    }

    public RenderingErrorMapper(int i) {}
}
