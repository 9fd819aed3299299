/*
 * An RxJava Function that casts each input to a List and returns what SharingMenu.processList
 * makes of it.
 */
package com.pspdfkit.ui.actionmenu;

import java.util.List;

import io.reactivex.rxjava3.functions.Function;

public final class SharingMenuItemsFunction implements Function {
    public SharingMenuItemsFunction() {}

    @Override
    public final Object apply(Object obj) {
        return SharingMenu.processList((List) obj);
    }

    public SharingMenuItemsFunction(int i) {}
}
