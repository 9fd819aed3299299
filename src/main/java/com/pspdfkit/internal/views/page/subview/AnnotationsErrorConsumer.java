/*
 * Rx consumer that casts each received value to Throwable and passes it to
 * AnnotationsSubview.logAnnotationLoadError; both constructors do nothing.
 */
package com.pspdfkit.internal.views.page.subview;

import io.reactivex.rxjava3.functions.Consumer;

public final class AnnotationsErrorConsumer implements Consumer {
    public AnnotationsErrorConsumer() {}

    @Override
    public final void accept(Object it) {
        AnnotationsSubview.logAnnotationLoadError((Throwable) it);
    }

    public AnnotationsErrorConsumer(int i) {}
}
