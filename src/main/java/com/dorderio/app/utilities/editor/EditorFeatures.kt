package com.dorderio.app.utilities.editor

import com.dorderio.app.Dorderio

/** The editor features the app's remote settings turn on ("editor_features": a feature's name to on or off). */
object EditorFeatures {
    fun isEnabled(feature: String): Boolean = Dorderio.remoteConfig()?.optJSONObject("editor_features")?.optBoolean(feature) == true
}
