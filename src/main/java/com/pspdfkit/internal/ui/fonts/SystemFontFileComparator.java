/*
 * Orders File objects by delegating to SystemFontManager.compareFontFiles; an argument that is not
 * a File fails with ClassCastException at the cast.
 */
package com.pspdfkit.internal.ui.fonts;

import java.io.File;
import java.util.Comparator;

public final class SystemFontFileComparator implements Comparator {
    public SystemFontFileComparator() {
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        return SystemFontManager.compareFontFiles((File) obj, (File) obj2);
    }

    public SystemFontFileComparator(int i) {
    }
}
