/*
 * Exposes handle in Kotlin suspend-function form: the Continuation receives the Unit result, and
 * the Object return can mark suspension.
 */
package com.dorderio.app.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.dorderio.app.model.ErrorInfo;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface ErrorHandler {
    @Nullable
    Object handle(@NotNull ErrorInfo error, @NotNull Continuation<? super Unit> continuation);
}
