package com.pspdfkit.internal.document.javascript;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Metadata;

@StabilityInferred(parameters = 1)
@Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u0017\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/pspdfkit/internal/document/javascript/SimpleJsPlatformDelegate;", "Lcom/pspdfkit/internal/document/javascript/JsPlatformDelegate;", "()V", "pspdfkit_release"}, k = 1, mv = {1, 9, 0}, xi = 48)
public class SimpleJsPlatformDelegate implements JsPlatformDelegate {
    public static final int $stable = 0;

    @Override // com.pspdfkit.internal.document.javascript.JsPlatformDelegate
    @Nullable
    public Integer getPageNumber() {
        return JsPlatformDelegate.DefaultImpls.getPageNumber(this);
    }

    @Override // com.pspdfkit.internal.document.javascript.JsPlatformDelegate
    public boolean importButtonIcon(int pageIndex, int annotationId) {
        return JsPlatformDelegate.DefaultImpls.importButtonIcon(this, pageIndex, annotationId);
    }

    @Override // com.pspdfkit.internal.document.javascript.JsPlatformDelegate
    public boolean launchUrl(@NotNull String url) {
        return JsPlatformDelegate.DefaultImpls.launchUrl(this, url);
    }

    @Override // com.pspdfkit.internal.document.javascript.JsPlatformDelegate
    public boolean mailDocument(@NotNull JsMailParams jsMailParams) {
        return JsPlatformDelegate.DefaultImpls.mailDocument(this, jsMailParams);
    }

    @Override // com.pspdfkit.internal.document.javascript.JsPlatformDelegate
    public boolean printDocument(@NotNull JsPrintParams jsPrintParams) {
        return JsPlatformDelegate.DefaultImpls.printDocument(this, jsPrintParams);
    }

    @Override // com.pspdfkit.internal.document.javascript.JsPlatformDelegate
    public boolean setPageNumber(int pageNumber) {
        return JsPlatformDelegate.DefaultImpls.setPageNumber(this, pageNumber);
    }

    @Override // com.pspdfkit.internal.document.javascript.JsPlatformDelegate
    @Nullable
    public JsAlertResult showAlert(@NotNull String title, @NotNull String message) {
        return JsPlatformDelegate.DefaultImpls.showAlert(this, title, message);
    }
}
