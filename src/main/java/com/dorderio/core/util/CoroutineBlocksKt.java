package com.dorderio.core.util;

import com.dorderio.multiplatform.data.core.util.CoroutineHelpersKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class CoroutineBlocksKt {
    // Runs the given suspend blocks and resumes with the list of errors they produced.
    @Nullable
    public static final Object runAll(@NotNull Function1<? super Continuation<Object>, ? extends Object>[] blocks, @NotNull Continuation<? super List<? extends Throwable>> continuation) {
        // Arrays.copyOf hands asyncAll its own array, so later changes to the caller's array do
        // not reach the running blocks.
        return CoroutineHelpersKt.asyncAll(Arrays.copyOf(blocks, blocks.length), continuation);
    }
}
