/*
 * A stateless singleton callback that forwards a font size and a flag as a cmdTextSizeChanged
 * event, with the flag placed in the event's bold field.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event

internal object ProcessElementActionTextSize : (Int, Boolean) -> Unit {
    override fun invoke(it: Int, input: Boolean) {
        notifyTextSizeChanged(it, input)
    }

    private fun notifyTextSizeChanged(fontSize: Int, italicOrBold: Boolean) {
        Event("cmdTextSizeChanged", number = fontSize, bold = italicOrBold).send(0L)
    }
}
