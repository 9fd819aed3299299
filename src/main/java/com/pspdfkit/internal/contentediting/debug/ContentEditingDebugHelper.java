package com.pspdfkit.internal.contentediting.debug;

import androidx.compose.runtime.internal.StabilityInferred;

import com.pspdfkit.internal.views.contentediting.ContentEditingElementSpan;
import com.pspdfkit.internal.views.page.handler.ContentEditingModeHandler;

import org.jetbrains.annotations.NotNull;

import kotlin.Metadata;

@Metadata(
   d1 = {"\u0000\u001a\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0002\b\u0002\n\u0002\u0010\u000b\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0003\b\u00c7\u0002\u0018\u00002\u00020\u0001B\t\b\u0002¢\u0006\u0004\b\u0002\u0010\u0003J\u0015\u0010\u0007\u001a\u00020\u00062\u0006\u0010\u0005\u001a\u00020\u0004¢\u0006\u0004\b\u0007\u0010\b¨\u0006\t"},
   d2 = {"Lcom/pspdfkit/internal/contentediting/debug/ContentEditingDebugHelper;", "", "<init>", "()V", "", "enable", "Lkotlin/b2;", "enableDebugDraw", "(Z)V", "pspdfkit_release"},
   k = 1,
   mv = {1, 9, 0}
)
@StabilityInferred(
   parameters = 1
)
public final class ContentEditingDebugHelper {
   public static final int $stable = 0;
   @NotNull
   public static final ContentEditingDebugHelper INSTANCE = new ContentEditingDebugHelper();

   private ContentEditingDebugHelper() {
   }

   public final void enableDebugDraw(boolean enable) {
      ContentEditingModeHandler.Companion.enableDebugDraw(enable);
      ContentEditingElementSpan.Companion.enableDebugDraw(enable);
   }
}
