/*
 * Maps a JSON object to an EditorElement using its "type" key, or returns null when no ElementType
 * matches.
 */
package com.dorderio.app.model

import android.content.Context
import org.json.JSONObject

val ToEditorElement: Context.() -> ((JSONObject) -> EditorElement?) = {
    { jo -> ElementType.values().firstOrNull { it.key == jo.optString("type") }?.let { EditorElement(jo.optString("id"), it) } }
}
