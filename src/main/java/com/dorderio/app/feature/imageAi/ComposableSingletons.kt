/*
 * Keeps one cached composable lambda that draws nothing and hands that same instance out through a
 * getter, so callers reuse it instead of building a new one.
 */
package com.dorderio.app.feature.imageAi

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

object `ComposableSingletons$AiScreenHandlerKt` {
    // Empty composable content; skipped when its inputs are unchanged
    @Suppress("UNCHECKED_CAST")
    private val lambda1 = composableLambdaInstance(-1030041349, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Only trace markers are emitted here, and only while tracing is on, since the body
            // between start and end is empty.
            if (isTraceInProgress()) {
                traceEventStart(
                    -1030041349,
                    changed,
                    -1,
                    "com.dorderio.app.feature.imageAi.ComposableSingletons\$AiScreenHandlerKt.lambda-1.<anonymous> (AiScreenHandler.kt:176)"
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as Function2<Composer, Int, Unit>

    fun getLambda1(): Function2<Composer, Int, Unit> {
        return lambda1
    }
}
