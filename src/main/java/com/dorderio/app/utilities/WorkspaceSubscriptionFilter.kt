/*
 * Predicate that matches JSON objects whose subscription_plan string equals workspace exactly.
 */
package com.dorderio.app.utilities

import com.dorderio.core.util.optStringOrNull
import org.json.JSONObject

private object WorkspaceSubscriptionFilter : (JSONObject) -> Boolean {
    override fun invoke(it: JSONObject) = it.optStringOrNull("subscription_plan") == "workspace"
}
