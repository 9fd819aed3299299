/*
 * Sends a cmdHidePageOrderProgress event only when the shared pageAdded reference holds true.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Ref
import com.dorderio.app.model.Event

internal class HidePageOrderProgressIfAdded(private val pageAdded: Ref.BooleanRef) : () -> Unit {
    override fun invoke() {
        if (pageAdded.element)
            Event("cmdHidePageOrderProgress").send(0L)
    }
}
