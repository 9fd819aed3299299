/*
 * RxJava function that casts the incoming error to Throwable and returns whatever
 * PageLayout.fallbackOnError produces for it.
 */
package com.pspdfkit.internal.views.page;

import io.reactivex.rxjava3.functions.Function;

public final class PageLayoutErrorFallback implements Function {
    public PageLayoutErrorFallback() {}

    @Override
    public final Object apply(Object obj) {
        return PageLayout.fallbackOnError((Throwable) obj);
    }

    public PageLayoutErrorFallback(int i) {}
}
