package com.dorderio.app.activity.main

import org.json.JSONObject

/** The page could not place the brand kit text [brandKitTextId]: the error is logged with its spacing ([styleProps]). */
class AddTextToCanvasFailure(
    private val adder: EdgelessEditorAddTextToCanvas,
    private val styleProps: JSONObject,
    private val brandKitTextId: String
) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) = adder.activity.logAndReportAnyError("editor_error", t,
        JSONObject().put("brand_kit_text", brandKitTextId).put("spacing", styleProps).toString())
}
