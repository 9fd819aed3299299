/*
 * RxJava function that casts each incoming item to a raw List and returns whatever
 * PageLayout.mapList produces for it.
 */
package com.pspdfkit.internal.views.page;

import java.util.List;

import io.reactivex.rxjava3.functions.Function;

public final class PageListMapper implements Function {
    public PageListMapper() {}

    @Override
    public final Object apply(Object obj) {
        return PageLayout.mapList((List) obj);
    }

    public PageListMapper(int i) {}
}
