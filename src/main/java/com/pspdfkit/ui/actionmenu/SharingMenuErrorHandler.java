/*
 * An RxJava Consumer that casts each item it receives to Throwable and passes it to
 * SharingMenu.handleError.
 */
package com.pspdfkit.ui.actionmenu;

public final class SharingMenuErrorHandler implements io.reactivex.rxjava3.functions.Consumer {
    public SharingMenuErrorHandler() {}

    @Override
    public final void accept(Object obj) {
        SharingMenu.handleError((Throwable) obj);
    }

    public SharingMenuErrorHandler(int i) {}
}
