/*
 * RxJava function that casts the incoming error to Throwable and returns the result of
 * PageLayout.mapError for it.
 */
package com.pspdfkit.internal.views.page;

import io.reactivex.rxjava3.functions.Function;

public final class PageLayoutErrorMapper implements Function {
    public PageLayoutErrorMapper() {}

    @Override
    public final Object apply(Object obj) {
        return PageLayout.mapError((Throwable) obj);
    }

    public PageLayoutErrorMapper(int i) {}
}
