package com.pspdfkit.ui.actionmenu;

import java.util.List;

import ua.o_2;

public final class SharingMenuItemsFunction implements o_2 {
    public SharingMenuItemsFunction() {}

    @Override
    public final Object apply(Object obj) {
        return SharingMenu.processList((List) obj);
    }

    public SharingMenuItemsFunction(int i) {}
}
