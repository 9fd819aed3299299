/*
 * Asks the web view to compare its "history" and "current" versions, then decides whether to offer
 * a stored history version for the editor's current page or to restore the normal one. The
 * callback acts only when the result parses to a non-negative integer, which it keeps on the
 * activity. Pages listed in skippedPageIds are left alone.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.usagePrefs
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.logException
import com.dorderio.core.util.logWarning
import com.dorderio.core.util.toIntegerOrNull

internal class CompareStoredHistoryVersionWithCurrent(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        with(activity) {
            // The first lambda lets the comparison check whether the activity is finishing.
            webView?.compareVersions({ !isFinishing }, "history", "current") { result ->
                val currentHistoryVersion = result.trim().toIntegerOrNull()

                if (currentHistoryVersion != null && currentHistoryVersion > -1) {
                    activity.currentHistoryVersion = currentHistoryVersion

                    // currentPage is 1-based, so page 1 maps to index 0, and an out-of-range index
                    // gives null instead of throwing.
                    val page = project?.pages?.getOrNull(currentPage - 1)

                    if (page == null || page.id !in skippedPageIds) {
                        // With no page, or no stored entry for the page's id, this reads as -1.
                        val lastVersionStored =
                            if (page != null) usagePrefs().getInt("prefsKeyLatestVersionStoredForId_${page.id}", -1)
                            else -1

                        if (lastVersionStored > -1)
                            logDebug("Found stored version $lastVersionStored")

                        if (page == null)
                            logException(Exception("Unable to restore version for project $project (ID $projectId and ${project?.pages?.size ?: 0} pages) and page $currentPage, current page ID not found"))
                        else if (lastVersionStored + 1 >= currentHistoryVersion) {
                            logDebug("Offering to restore version $lastVersionStored, could be newer than current $currentHistoryVersion")

                            // Launches the restore in the activity's lifecycle scope
                            restoreHistoryVersion(page, lastVersionStored)
                        } else
                            restoreVersion(page, true)
                    }
                } else
                    logWarning("Invalid current history version result: $result")
            }
        }
    }
}
