/*
 * RxJava function that casts each incoming value to Throwable and returns what
 * SystemFontManager.handleFontLoadingError makes of it.
 */
package com.pspdfkit.internal.ui.fonts;

import io.reactivex.rxjava3.functions.Function;

public final class SystemFontErrorMapper implements Function {
    public SystemFontErrorMapper() {
    }

    @Override
    public final Object apply(Object obj) {
        return SystemFontManager.handleFontLoadingError((Throwable) obj);
    }

    public SystemFontErrorMapper(int i) {
    }
}
