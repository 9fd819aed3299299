package com.dorderio.app.model

import android.content.Context
import org.json.JSONObject

/**
 * Curried so a context is bound once and the result works as a JSON mapper.
 */
val ToEditorElement: Context.() -> ((JSONObject) -> EditorElement?) = {
    { EditorElement(it, null, null, this) }
}
