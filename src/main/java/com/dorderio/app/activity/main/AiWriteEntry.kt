/*
 * Starts AI writing from a host screen by creating a blank project and opening the design editor
 * with AI write turned on. The first check decides between showing an upgrade offer, starting the
 * flow, or only showing a toast. When the flow starts, it builds project-creation parameters from
 * the user's unit filter and passes them to createProjectFrom. The callback then launches
 * DesignEditorActivity through hostActivity. This interface does not declare hostActivity or
 * createProjectFrom itself.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event
import com.dorderio.app.model.Size
import com.dorderio.app.model.UnitFilter
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.editor.EditorFeatures
import com.dorderio.app.utilities.isAiWriteEnabled
import com.dorderio.app.utilities.isInTrial
import com.dorderio.app.utilities.isPremium
import com.dorderio.app.utilities.layoutFormatsFor
import com.dorderio.app.utilities.showUpgradeOffer
import com.dorderio.app.utilities.unitFilter
import com.dorderio.core.util.launch
import com.dorderio.core.util.showToast
import com.dorderio.core.util.toJson
import org.json.JSONObject

interface AiWriteEntry : CustomFormatSelection {
    fun showAiWrite()

    override fun onEventMainThread(event: Event)

    fun tryAiWrite(from: String) {
        // The upgrade offer appears when the user is premium outside a trial and the ai_write
        // editor feature is on.
        if ((isPremium() && !isInTrial()) && EditorFeatures.isEnabled("ai_write"))
            hostActivity?.let { showUpgradeOffer(it, "ai_write") }
        else if (isAiWriteEnabled()) {
            Analytics.track("Try AI write", mapOf("from" to from))

            // ALL_SIZES is swapped for AUTO so that a single preferred unit can be taken; first()
            // throws if the filter has no units.
            val unitFilter = unitFilter().takeIf { it != UnitFilter.ALL_SIZES } ?: UnitFilter.AUTO

            val preferredUnit = unitFilter.units.first()
            // The unit picks a portrait page size, so "cm" gives 21.0 by 29.7. A unit not listed
            // here, such as "px", gives a 1024 by 1024 square.
            val (w, h) = when (preferredUnit) {
                "mm" -> 210.0 to 297.0
                "cm" -> 21.0 to 29.7
                "in" -> 8.5 to 11.0
                else -> 1_024.0 to 1_024.0
            }
            val size = Size(w, h)
            val standardFormat = layoutFormatsFor(size, preferredUnit)
                .firstOrNull()

            // Fall back to a custom format when no standard format with an id matches the size
            val joParams = JSONObject().apply {
                if (standardFormat == null || standardFormat.id == 0L)
                    put("custom_format", JSONObject().put("width", w).put("height", h).put("unit", preferredUnit))
                else
                    put("format", standardFormat.id)
            }

            // The callback posts cmdDestroyEditor before launching. It passes the editor the new
            // project, its folder, the blank preview size and flags that open AI write.
            createProjectFrom(joParams) { project, projectId, folderId ->
                Event("cmdDestroyEditor").post()

                hostActivity?.launch(
                    DesignEditorActivity::class.java,
                    "argProjectId" to projectId,
                    "argProject" to project?.toJson(),
                    "argFolderId" to folderId,
                    "argPreviewBlankSize" to size.toJson(),
                    "argCreatedFromTemplate" to true,
                    "argOpenAiWrite" to true
                )
            }
        } else
            hostActivity.showToast("AI write from $from")
    }
}
