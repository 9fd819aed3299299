/*
 * Marks the design edited and sets the shared pageAdded reference, which ProjectSavedHandler and
 * HidePageOrderProgressIfAdded later read to hide page-order progress.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

internal class PageAddedHandler(private val activity: DesignEditorActivity, private val pageAdded: Ref.BooleanRef) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(obj: JSONObject?, array: JSONArray?, id: String?) {
        activity.designEdited = true
        pageAdded.element = true
    }
}
