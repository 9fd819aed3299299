package com.pspdfkit.internal.ui.dialog.signatures;

import com.pspdfkit.ui.fonts.Font;

import org.jetbrains.annotations.NotNull;

import kotlin.Metadata;

@Metadata(
   mv = {1, 9, 0},
   k = 1,
   d1 = {"\u0000\u0016\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0003\bf\u0018\u00002\u00020\u0001J\u0017\u0010\u0005\u001a\u00020\u00042\u0006\u0010\u0003\u001a\u00020\u0002H&\u00a2\u0006\u0004\b\u0005\u0010\u0006\u00a8\u0006\u0007"},
   d2 = {"Lcom/pspdfkit/internal/ui/dialog/signatures/OnFontSelectionListener;", "", "Lcom/pspdfkit/ui/fonts/Font;", "font", "Lkotlin/b2;", "onFontSelectionChange", "(Lcom/pspdfkit/ui/fonts/Font;)V", "pspdfkit_release"}
)
public interface OnFontSelectionListener {
   void onFontSelectionChange(@NotNull Font font);
}
