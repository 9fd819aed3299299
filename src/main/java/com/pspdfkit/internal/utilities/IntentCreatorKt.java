package com.pspdfkit.internal.utilities;

import kotlin.Metadata;

@Metadata(d1 = "\0\f\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0*\u001a\u0010\0\"\n\u0012\u0006\u0012\u0004\u0018\u00010\u00020\u00012\n\u0012\u0006\u0012\u0004\u0018\u00010\u00020\u0001\u00a8\u0006\u0003", d2 = {"ImageFileCreator", "Lkotlin/Function0;", "Landroid/net/Uri;", "pspdfkit_release"}, k = 2, mv = {1, 9, 0}, xi = 48)
public final class IntentCreatorKt {
}
