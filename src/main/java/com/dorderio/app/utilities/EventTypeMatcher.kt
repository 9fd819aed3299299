/*
 * Lets a JSONObject be checked for a "type" field equal to the event.
 */
package com.dorderio.app.utilities

import org.json.JSONObject

class EventTypeMatcher(private val event: String) {
    operator fun JSONObject.invoke() = optString("type") == event
}
