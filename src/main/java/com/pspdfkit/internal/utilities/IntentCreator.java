package com.pspdfkit.internal.utilities;

import android.net.Uri;

import kotlin.Metadata;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

@Metadata(d1 = "\0&\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\u0010\u000b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\bf\u0018\u00002\u00020\u0001J\u000f\u0010\u0003\u001a\u00020\u0002H&\u00a2\u0006\u0004\b\u0003\u0010\u0004J#\u0010\n\u001a\u00020\t2\u0012\u0010\b\u001a\u000e\u0012\u0006\u0012\u0004\u0018\u00010\u00060\u0005j\u0002`\u0007H&\u00a2\u0006\u0004\b\n\u0010\u000b\u00a8\u0006\f", d2 = {"Lcom/pspdfkit/internal/utilities/IntentCreator;", "", "", "canCreateCameraIntents", "()Z", "Lkotlin/Function0;", "Landroid/net/Uri;", "Lcom/pspdfkit/internal/utilities/ImageFileCreator;", "imageFileCreator", "Lcom/pspdfkit/internal/utilities/CameraIntentResult;", "createCameraIntent", "(Lub/a;)Lcom/pspdfkit/internal/utilities/CameraIntentResult;", "pspdfkit_release"}, k = 1, mv = {1, 9, 0})
public interface IntentCreator {
    boolean canCreateCameraIntents();

    @NotNull
    CameraIntentResult createCameraIntent(@NotNull Function0<? extends Uri> function0);
}
