/*
 * Bundles the picker, data key and refresh flag into a JSON callback that hands each fetch result,
 * null included, to the picker's element handler.
 */
package com.dorderio.app.fragments.editor

import org.json.JSONObject

private class FetchElementsCallback(private val picker: ElementPicker, private val dataKey: String, private val refresh: Boolean) :
    (JSONObject?) -> Unit {
    fun handleFetchResult(obj: JSONObject?) {
        picker.handleElements(dataKey, refresh, obj)
    }

    override fun invoke(p1: JSONObject?) {
        handleFetchResult(p1)
    }
}
