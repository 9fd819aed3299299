/*
 * Reads the editor's history JSON to set the activity's undo and redo flags and show the toolbar.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.logging.Logger
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.logException

import org.json.JSONObject

internal class ProcessHistoryListener(
    private val activity: EdgelessEditorActivity
) : (JSONObject) -> Unit {

    override fun invoke(p1: JSONObject) {
        processHistory(p1)
    }

    fun processHistory(joHistory: JSONObject) {
        logDebug("joHistory: $joHistory")

        // A missing "current" yields -1 and leaves the flags and toolbar untouched.
        val current = joHistory.optInt("current", -1)

        if (current != -1) {
            try {
                // Entries are keyed by the index as a string. For
                // {"current":2,"history":{"2":{"parent":1,"children":[]}}} undo is on and redo
                // off. A missing entry is logged and skips showToolbar.
                val currentJo = joHistory.getJSONObject("history").getJSONObject(current.toString())

                activity.canUndo = currentJo.has("parent")
                activity.canRedo = (currentJo.optJSONArray("children")?.length() ?: 0) > 0

                Logger.log("History versions: ${joHistory.getJSONObject("history").length()}")
                activity.showToolbar()
            } catch (t: Throwable) {
                logException(Exception("Failed to get $current from $joHistory", t))
            }
        }
    }

}
