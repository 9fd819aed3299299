package com.pspdfkit.internal.ui.fonts;

import ua.o_2;

/**
 * Casts each input to Throwable and passes it to SystemFontManager.handleFontLoadingError. Other
 * inputs throw ClassCastException.
 */
public final class SystemFontErrorMapper implements o_2 {
    public SystemFontErrorMapper() {
    }

    @Override
    public final Object apply(Object obj) {
        return SystemFontManager.handleFontLoadingError((Throwable) obj);
    }

    public SystemFontErrorMapper(int i) {
    }
}
