package com.dorderio.app.activity.main

/** A brand kit text placed by the page ([adder]): the element it made (its id, quoted) is selected. */
class AddTextToCanvasSuccess(private val adder: EdgelessEditorAddTextToCanvas) : (String) -> Unit {
    override fun invoke(id: String) = adder.activity.onElementPlaced(id.trim('"'))
}
