package com.pspdfkit.ui.actionmenu;

public final class SharingMenuErrorHandler implements ua.g_2 {
    public SharingMenuErrorHandler() {}

    @Override
    public final void accept(Object obj) {
        SharingMenu.handleError((Throwable) obj);
    }

    public SharingMenuErrorHandler(int i) {}
}
