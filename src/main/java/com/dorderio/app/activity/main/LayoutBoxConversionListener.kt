/*
 * Handles a conversion result by reading the new element id from the layout, pointing the
 * licenseable at it, and moving the activity's licenseable entry from the old id to the new one.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Licenseable
import com.dorderio.core.util.log
import org.json.JSONArray
import org.json.JSONObject

class LayoutBoxConversionListener(
    private val oldId: String,
    private val licenseable: Licenseable,
    private val activity: DesignEditorActivity
) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(layout: JSONObject?, assets: JSONArray?, err: String?) {
        // Expects a non-null layout; assets and err are not read here.
        layout!!.getString("id").let {
            log("Updating willReplaceSvgId from $oldId to $it")
            licenseable.willReplaceSvgId = it

            // Move the licenseable over to the new element id
            activity.licenseables.put(it, activity.licenseables.get(oldId) ?: return@let).also {
                activity.licenseables.remove(oldId)
            }
        }
    }
}
