/*
 * Handles the reply to a create-project request in the PDF import flow. When the reply has an
 * encoded_id and its returned name and folder both equal the requested ones, it saves the project
 * for the URL and submits the import. When either differs, it sends a PATCH to correct them. It
 * then hands every constructor value, plus what the create reply returned, to
 * PdfImportServiceFixProjectResponse, which finishes or fails the import. A missing body or
 * missing encoded_id ends in an analytics event and a failure notification carrying retryIntent.
 */
package com.dorderio.app.network

import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.AppEnvironment
import com.dorderio.app.EventParams
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.getUserPreferences
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.base.formatResString
import com.dorderio.core.base.putBoolean
import com.dorderio.core.util.optStringOrNull
import com.dorderio.pdf.R
import org.json.JSONObject

class PdfImportServiceCreateProjectResponse(
    val name: String,
    val folderId: Long,
    val service: PdfImportService,
    val prefs: SharedPreferences,
    val url: String,
    val userId: String,
    val userToken: String,
    val userHash: String,
    val pageCount: Int,
    val format: LayoutFormat,
    val presentFonts: List<String>,
    val unsafeFonts: List<String>,
    val retryIntent: Intent
) : suspend (ApiResponse<out JSONObject>) -> Unit {

    override suspend fun invoke(response: ApiResponse<out JSONObject>) {
        val body = response.body

        if (body == null || !body.has("encoded_id")) {
            // Create project request failed or returned without 'encoded_id'
            val connectionError = isConnectionError(response.code)

            // The error value is create_project_connection_error when isConnectionError classifies
            // the code, otherwise create_project_http_ followed by the code, for example
            // create_project_http_500.
            Analytics.track(
                "Edit PDF fail",
                EventParams.of("error", if (connectionError) "create_project_connection_error" else "create_project_http_${response.code}")
            )

            service.showFailureNotification(
                retryIntent,
                url,
                formatResString(R.string.failed_to_import_s, name)
            )
        } else {
            // Project created

            val projectId = body.getString("encoded_id")

            // Records a true flag keyed by the project ID before either path below runs, so it
            // stays set even if the later fix or import fails.
            getUserPreferences().putBoolean("userPrefsKeyProjectCreatedWithoutOpening_" + projectId, true)

            val nameAfterCreate = body.optStringOrNull("name")
            // A missing folder reads as 0, so a request with folderId 0 matches a reply that omits
            // folder.
            val folderIdAfterCreate = body.optLong("folder", 0L)

            // The import is submitted directly only when both name and folder came back as
            // requested. Otherwise the PATCH below corrects them, and
            // PdfImportServiceFixProjectResponse continues or fails the import.
            if (nameAfterCreate == name && folderIdAfterCreate == folderId) {
                // Submit the project for import
                continueWithImport(projectId)
            } else {
                // Fix 'name' or 'folder' if unexpected
                val fixBody = newJsonObject().put("name", name)

                // With folderId 0 the PATCH sends only the name. For example, requested name A
                // with folder 42 against a reply of name B and folder 7 sends name A and folder
                // 42.
                if (folderId != 0L)
                    fixBody.put("folder", folderId)

                // The completion also gets the original create response and the returned name and
                // folder, so it can tell which field was wrong if the PATCH fails.
                FirestarterK(
                    service.serviceScope,
                    "brand/companies/${getActiveCompanyIdBase()}/designs/$projectId",
                    fixBody.toRequestBody(),
                    AppEnvironment.apiBaseUrl(),
                    method = MethodType.PATCH,
                    completion = PdfImportServiceFixProjectResponse(
                        service,
                        prefs,
                        projectId,
                        url,
                        userId,
                        userToken,
                        userHash,
                        name,
                        pageCount,
                        format,
                        presentFonts,
                        unsafeFonts,
                        retryIntent,

                        nameAfterCreate,
                        response,
                        folderIdAfterCreate,
                        folderId
                    )
                )
            }
        }
    }

    /**
     * Saves the project ID for the URL before submitting, the same order
     * PdfImportServiceFixProjectResponse uses on success.
     */
    private fun continueWithImport(projectId: String) {
        service.saveProjectForUrl(prefs, projectId, url)

        service.submitImport(
            projectId,
            prefs,
            userId,
            userToken,
            userHash,
            name,
            url,
            pageCount,
            format.formatKey()!!,
            presentFonts,
            unsafeFonts,
            retryIntent
        )
    }
}
