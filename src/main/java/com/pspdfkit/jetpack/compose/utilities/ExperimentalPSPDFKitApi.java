package com.pspdfkit.jetpack.compose.utilities;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.RequiresOptIn;
import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

/**
 * Marks declarations that are experimental in PSPDFKit.
 * <p>
 * Declarations annotated with <code>@ExperimentalPSPDFKitApi</code> may be changed in the future
 * without notice.
 */
@kotlin.annotation.Retention(AnnotationRetention.BINARY)
@kotlin.annotation.Target(allowedTargets = {AnnotationTarget.CLASS, AnnotationTarget.FUNCTION})
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD})
@RequiresOptIn(message = "This API is experimental. It may be changed in the future without notice.")
public @interface ExperimentalPSPDFKitApi {}
