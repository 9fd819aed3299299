/*
 * Builds project-creation requests as JSON and opens the design editor on the project that comes
 * back. createProjectWithSize sends either a matching stored layout format or a custom size.
 * createProjectForAnimation sends a random template ID read from remote config, and it refetches
 * the config once, bypassing the cache, when no IDs are found. Both paths pass the JSON to
 * createProjectFrom, and inside its callback they post cmdDestroyEditor before starting
 * DesignEditorActivity.
 */
package com.dorderio.app.activity.main

import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.model.Event
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.appFlavor
import com.dorderio.app.utilities.APP_ID
import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.app.utilities.isMicroApp
import com.dorderio.app.utilities.layoutFormatsFor
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.blankSizeString
import com.dorderio.core.util.startActivityWithParams
import com.dorderio.pdf.R
import kotlinx.coroutines.launch
import org.json.JSONObject

interface CreateProjectEntry : CustomFormatSelection {
    fun createProjectWithSize(width: Double, height: Double, unit: String, flowFlagName: String) {
        val size = Size(width, height)
        // Only the first matching format is used, and an ID of 0 counts as no match, so a null or
        // zero-ID result falls back to sending width, height and unit as a custom_format object.
        val f = layoutFormatsFor(size, unit).firstOrNull()

        val jo = JSONObject()
        if (f != null && f.id != 0L) {
            jo.put("format", f.id)
        } else {
            jo.put(
                "custom_format",
                JSONObject()
                    .put("width", width)
                    .put("height", height)
                    .put("unit", unit)
            )
        }

        // The callback receives the project, its ID and its folder ID. The caller's flowFlagName
        // becomes an extra set to true, which lets each caller choose the editor mode.
        createProjectFrom(jo) { project, projectId, folderId ->
            Event("cmdDestroyEditor").post()

            hostActivity?.apply {
                startActivityWithParams<DesignEditorActivity>(
                    "argProjectId" to projectId,
                    "argProject" to project?.id,
                    "argFolderId" to folderId,
                    "argPreviewBlankSize" to blankSizeString(size),
                    flowFlagName to true
                )
            }
        }
    }

    fun ScreenFragment.createProjectForAnimation() {
        Analytics.track("Try animation")

        lifecycleScope.launch {
            // The company flow skips the config lookup entirely and creates a blank 1024 by 1024
            // px project with the animation showcase flag.
            if (isCompanyFlow) {
                createProjectWithSize(1024.0, 1024.0, "px", "argShowcaseAnimation")
                return@launch
            }

            toolbarActivity?.showProgress(R.string.processing)
            val flavor = if (isMicroApp) appFlavor else APP_ID

            // The flavor-specific array is preferred. For example, if try_animation_ids holds only
            // "default", that array is used for every flavor.
            var jaTemplateIds = Dorderio.application.configRepository.fetchConfig().first
                ?.optJSONObject("templates")
                ?.optJSONObject("try_animation_ids")?.let {
                    it.optJSONArray(flavor) ?: it.optJSONArray("default")
                }

            // Retry with a fresh config when the cached one has no template IDs
            if ((jaTemplateIds?.length() ?: 0) == 0) {
                jaTemplateIds = Dorderio.application.configRepository.fetchConfigPair(allowCachedResponse = false).second
                    ?.optJSONObject("templates")
                    ?.optJSONObject("try_animation_ids")?.let { ids ->
                        ids.optJSONArray(flavor) ?: ids.optJSONArray("default")
                    }
            }

            // When both fetches yield no IDs, the failure is reported and the coroutine ends.
            // hideProgressDialog is called only while the fragment is still attached.
            if ((jaTemplateIds?.length() ?: 0) == 0) {
                ErrorReporter.report("Could not load config try animation template IDs")
                if (isAdded)
                    hideProgressDialog()
                return@launch
            }

            // Pick a random non-zero template ID from the configured list
            val randomTemplateId = (0 until jaTemplateIds!!.length()).asSequence()
                .map { jaTemplateIds!!.optLong(it) }
                .filter { id -> id != 0L }
                .toList()
                .randomOrNull()

            // randomOrNull returns null when every entry is 0, and optLong also gives 0 for values
            // it cannot read as a number.
            if (randomTemplateId == null) {
                ErrorReporter.report("Corrupt config try animation template IDs: $jaTemplateIds")
                if (isAdded)
                    hideProgressDialog()
                return@launch
            }

            // Only the template key is sent here, unlike the format keys used when creating by
            // size.
            if (isAdded) {
                val jo = newJsonObject()
                    .put("template", randomTemplateId)

                createProjectFrom(jo) { project, projectId, folderId ->
                    Event("cmdDestroyEditor").post()

                    // The label makes hostActivity resolve on this interface rather than on the
                    // ScreenFragment extension receiver.
                    this@CreateProjectEntry.hostActivity?.apply {
                        startActivityWithParams<DesignEditorActivity>(
                            "argProjectId" to projectId,
                            "argProject" to project?.id,
                            "argFolderId" to folderId,
                            "cmdShowAnimation" to true
                        )
                    }
                }
            }
        }
    }
}
