package com.dorderio.app.activity.main

import androidx.constraintlayout.core.parser.a_2
import kotlin.jvm.internal.Ref

/**
 * Deferred callback that reads the flag when invoked, not when constructed.
 */
internal class HidePageOrderProgressIfAdded(private val pageAdded: Ref.BooleanRef) : () -> Unit {
    override fun invoke() {
        if (pageAdded.element)
            a_2.w("cmdHidePageOrderProgress", 0L)
    }
}
