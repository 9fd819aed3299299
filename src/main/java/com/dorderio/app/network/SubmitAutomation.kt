package com.dorderio.app.network

import com.dorderio.app.model.AutomationType
import com.dorderio.app.utilities.toRequestBody
import org.json.JSONObject

/**
 * Starts a template automation in the workspace [companyId]: the server fills the placeholders that
 * [params] gives and makes the design; 201 answers the automation's id.
 */
suspend fun Repository.submitAutomation(type: AutomationType, params: JSONObject, companyId: Long): ApiResponse<JSONObject> =
    execute("brand/companies/$companyId/automations", JSONObject(params.toString()).put("type", type.name.lowercase()).toRequestBody())
