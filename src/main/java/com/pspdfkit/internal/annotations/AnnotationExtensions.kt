package com.pspdfkit.internal.annotations

import com.pspdfkit.internal.jni.NativeAnnotation

/** Shortcut for checking if an annotation is attached to a document. */
val NativeAnnotation.isAttached: Boolean
    get() = annotationId != null && pageIndex != null
