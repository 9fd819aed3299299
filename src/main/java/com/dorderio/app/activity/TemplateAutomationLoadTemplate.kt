/*
 * Wraps FetchData.loadTemplate as one suspending call, passing the activity and the two Ref
 * holders for the template and campaign JSON objects unchanged.
 */
package com.dorderio.app.activity

import kotlin.jvm.internal.Ref
import org.json.JSONObject

class TemplateAutomationLoadTemplate(private val activity: TemplateAutomationActivity, private val templateObject: Ref.ObjectRef<JSONObject>, private val campaignObject: Ref.ObjectRef<JSONObject>) {

    suspend fun invoke() = TemplateAutomationActivity.FetchData.loadTemplate(activity, templateObject, campaignObject)
}
