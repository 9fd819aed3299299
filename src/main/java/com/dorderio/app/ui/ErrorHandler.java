package com.dorderio.app.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.dorderio.app.model.ErrorInfo;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@Metadata(
        d1 = "\0\u0016\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\bf\u0018\u00002\u00020\u0001J\u0018\u0010\u0005\u001a\u00020\u00042\u0006\u0010\u0003\u001a\u00020\u0002H\u00a6@\u00a2\u0006\u0004\b\u0005\u0010\u0006\u00a8\u0006\u0007",
        d2 = {"Lcom/dorderio/app/ui/a;", "", "Lcom/dorderio/app/model/y0;", "error", "Lkotlin/b2;", "a", "(Lcom/dorderio/app/model/y0;Lkotlin/coroutines/c;)Ljava/lang/Object;", "Dorderio_pdfFreeRelease"},
        k = 1,
        mv = {1, 9, 0}
)
public interface ErrorHandler {
    @Nullable
    Object handle(@NotNull ErrorInfo error, @NotNull Continuation<? super Unit> continuation);
}
