/*
 * Builds a listener that stores each checked state in the shared flag.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Ref

internal fun svgTermsCheckedChanged(acceptedSvgTerms: Ref.BooleanRef): (Boolean) -> Unit =
    { acceptedSvgTerms.element = it }
