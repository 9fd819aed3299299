/*
 * Parses a WebSocket JSON message, fills in fields missing from campaign channel payloads, decodes
 * it into a ResultModel and routes it by status. Campaign messages get campaign_id, company_id and
 * status defaults so they decode like other messages. The status "done" first tries to clear a
 * pending design request in PendingDesignWsPinger and otherwise updates a stored automation;
 * "create" and "created" create one; any other status updates a stored automation. Context comes
 * from PendingDesignWsPinger's contextRef.
 */
package com.dorderio.app.network.ws

import com.dorderio.app.model.AutomationRequest
import com.dorderio.app.model.ResultModel
import com.dorderio.app.utilities.TemplateAutomation
import com.dorderio.app.utilities.getActiveCompanyIdInt
import com.dorderio.core.util.tryWithDuplicateKeysRemoval
import org.json.JSONObject

/**
 * Handle various messages from the web server through the WebSocket.
 */
internal suspend fun handleMessage(data: String) {
    val jo = JSONObject(data)
    val channel = jo.getString("channel")
    if (channel.startsWith("webrand_campaign_")) {
        val message = jo.getJSONObject("message")

        // Copies id into campaign_id only when campaign_id is absent, so an existing campaign_id
        // is never overwritten.
        if (!message.has("campaign_id") && message.has("id")) {
            message.put("campaign_id", message.getLong("id"))
        }

        if (!message.has("company_id")) {
            // The channel suffix serves as the automation id, e.g. webrand_campaign_42 gives "42".
            val automationId = channel.substringAfter("webrand_campaign_")

            val currentAutomation = TemplateAutomation.fetchAutomations().find { it.automationId == automationId }
            // Falls back to the active company when no stored automation has that id.
            val companyId = currentAutomation?.companyId ?: getActiveCompanyIdInt()

            message.put("company_id", companyId)
        }

        if (!message.has("status")) {
            // A missing or false is_under_review yields "done", so such messages take the
            // completion branch.
            message.put("status", if (message.optBoolean("is_under_review")) "progress" else "done")
        }
    }

    val processedData = jo.toString()

    val resultModel = tryWithDuplicateKeysRemoval<ResultModel>(processedData)

    // When decoding yields null, the message is dropped without further handling.
    resultModel ?: return

    val automationId = AutomationRequest.getAutomationId(resultModel.job)
    val rm = resultModel.message

    when (rm?.status) {
        "done" -> {
            val removed = PendingDesignWsPinger.removePendingDesignRequest(
                automationId,
                rm,
                PendingDesignWsPinger.contextRef?.get()
            )

            // Not pending: only automations already stored are updated, and unknown ids are
            // ignored.
            if (!removed) {
                if (TemplateAutomation.fetchAutomations().any { it.automationId == automationId })
                    TemplateAutomation.updateAutomationStatus(
                        PendingDesignWsPinger.contextRef?.get()?.applicationContext,
                        automationId,
                        rm
                    )
            } else {
                // Notify only if was pending
                PendingDesignWsPinger.contextRef?.get()?.let { context ->
                    PendingDesignWsPinger.onPendingDesignRequestCompleted(context, rm)
                } ?: run {
                    // With no context available, the completed message is kept in pendingMessage
                    // instead of notifying.
                    PendingDesignWsPinger.pendingMessage = rm
                }
            }
        }

        "create", "created" -> {
            val autoItem = AutomationRequest.toAutomationRequest(resultModel)

            TemplateAutomation.createAutomation(autoItem)
        }

        else -> {
            if (TemplateAutomation.fetchAutomations().any { it.automationId == automationId })
                TemplateAutomation.updateAutomationStatus(
                    PendingDesignWsPinger.contextRef?.get()?.applicationContext,
                    automationId,
                    rm ?: return
                )
        }
    }
}
