/*
 * Posts a cmdExecuteElementAction event with ReplaceImage and zero delay; AddElementFromJson
 * schedules it 300 ms after adding an element.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.Event

internal object ReplaceImageAction : () -> Unit {
    override fun invoke() {
        Event(
            "cmdExecuteElementAction",
            ElementActionType.ReplaceImage
        ).post(0L)
    }
}
