/*
 * Does the same as PageAddedHandler: marks the design edited and sets the shared pageAdded
 * reference that the later progress-hiding check reads.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

internal class PageAddedSecondHandler(private val activity: DesignEditorActivity, private val pageAdded: Ref.BooleanRef) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(obj: JSONObject?, array: JSONArray?, id: String?) {
        activity.designEdited = true
        pageAdded.element = true
    }
}
