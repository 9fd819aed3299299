/*
 * Decodes a JSON automation message into an AutomationMessage and fills in a status when the
 * message has none. It then dispatches the message by status to TemplateAutomation or
 * PendingDesignWsPinger and returns the Boolean that the chosen branch yields. Decoding failures
 * are reported and return false.
 */
package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.model.AutomationMessage
import com.dorderio.app.model.AutomationType
import com.dorderio.app.network.ws.PendingDesignWsPinger
import com.dorderio.core.base.defaultGson
import com.dorderio.core.base.gson
import com.dorderio.core.base.preferences
import com.dorderio.core.util.logException
import com.dorderio.core.util.reportError
import com.dorderio.core.util.toJsonString
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import java.lang.reflect.Type
import java.util.concurrent.CancellationException

suspend fun checkAutoCreationStatus(data: JSONObject, context: Context, inForeground: Boolean): Boolean {
    val requestId = data.optString("id")
    // A message without a status gets one inferred from its other fields
    val message = data.run {
        if (has("status"))
            this
        else {
            // Example: {"company_id":5,"step":2,"progress":40} with no status becomes a
            // customization_progress message. Anything else becomes done, and takes its company_id
            // from the first workspace automation without a parent when one exists.
            val statusType = if (has("company_id") && has("step") && has("progress")) {
                "customization_progress"
            } else {
                val automation = TemplateAutomation.fetchAutomations().firstOrNull { it.type == AutomationType.WORKSPACE && it.parentId == null }
                automation?.let { put("company_id", it.companyId!!) }
                "done"
            }
            // JSONObject.put changes data itself and returns it, so the caller's object gains
            // these keys and the block's result is that same object.
            put("status", statusType)
        }
    }.toString().let {
        val messageType: Type = object : TypeToken<AutomationMessage>() {}.type
        try {
            gson.fromJson<AutomationMessage>(it, messageType)
        } catch (e: CancellationException) {
            throw (e)
        } catch (e: Throwable) {
            val errorMessage = e.message
            if (e is JsonSyntaxException && errorMessage?.contains("duplicate key") == true) {
                logException("Duplicate JSON key, falling back to remove duplicates and retry", e)

                try {
                    // As a fallback, the text is parsed into an untyped Gson structure, serialized
                    // again, and that output is decoded with defaultGson.
                    val correctedJson = gson.fromJson(it, object : TypeToken<Any>() {})?.toJsonString()
                    correctedJson?.let { defaultGson.fromJson<AutomationMessage>(it, messageType) }
                } catch (e: CancellationException) {
                    throw (e)
                } catch (e: Throwable) {
                    reportError(Exception("$messageType cannot be deserialized from $it", e))
                    null
                }
            } else {
                reportError(Exception("$messageType cannot be deserialized from $it", e))
                null
            }
        }
    }

    if (message == null)
        return false

    return when (message.status) {
        "customization_progress" -> {
            TemplateAutomation.handleAutomationCompleted(context, requestId, message, true)
        }
        else -> when {
            // The pending design check runs first, so a message that matches a pending design
            // request is handled there even if it also carries a companyId.
            PendingDesignWsPinger.removePendingDesignRequest(requestId, message, context) -> {
                PendingDesignWsPinger.onPendingDesignRequestCompleted(context, message, inForeground)
                inForeground || message.designId != null
            }
            message.companyId != null -> TemplateAutomation.handleAutomationCompleted(context, requestId, message, true)
            // For a known automation id, a message with its own requestId returns inForeground. A
            // message without a designId returns whether a company id preference was stored for
            // this request. Any other message returns true.
            TemplateAutomation.fetchAutomations().any { it.id == requestId } -> when {
                message.requestId != null -> inForeground

                message.designId == null -> preferences().contains("prefsKeyCompanyIdFor_$requestId")

                else -> true
            }
            else -> true
        }
    }
}
