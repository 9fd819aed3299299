/*
 * Turns a chosen layout format into a new design on the server, caches it and opens the editor, as
 * a mixin for a host activity. onEventMainThread accepts a format-selected event aimed at this
 * host, builds either a format id or custom dimensions and hands them to createProjectFrom, or
 * asks unsigned users to sign in. createProjectFrom posts to the active company's designs
 * endpoint, caches the returned JSON and project under the folder captured before the request,
 * then runs the caller's action. On a network error the shared retryClicked flag allows one
 * connectivity-checked retry before pointing to support.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import com.dorderio.app.AppEnvironment
import com.dorderio.app.model.Event
import com.dorderio.app.model.Folder
import com.dorderio.app.model.LayoutFormat
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.model.cacheJson
import com.dorderio.app.model.cacheProject
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.toLogString
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.getActiveCompanyIdBase
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.newJsonObject
import com.dorderio.app.utilities.offerSupport
import com.dorderio.app.utilities.promptSignIn
import com.dorderio.app.utilities.showSupportDialog
import com.dorderio.app.utilities.testExternalConnection
import com.dorderio.app.utilities.testInternalConnection
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.userNeedsToGoOnline
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.resourceString
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.cancelButton
import com.dorderio.core.util.newIntentForClass
import com.dorderio.core.util.showAlert
import com.dorderio.core.util.toJson
import com.dorderio.core.util.toast
import com.dorderio.pdf.R
import org.json.JSONException
import org.json.JSONObject

interface CustomFormatSelection {
    /**
     * Becomes true once a retry has passed the external connection check; from then on a network
     * error goes straight to offerSupport instead of showing the retry dialog again.
     */
    var retryClicked: Boolean

    /**
     * Every UI step reaches the host through a safe call, so a null host silently skips progress,
     * dialogs and the action.
     */
    val hostActivity: ToolbarActivity?

    fun createProjectFrom(
        joParams: JSONObject = newJsonObject(),
        action: (project: Project?, projectId: String, folderId: Long) -> Unit
    ) {
        // Create the project inside the currently opened folder, if any
        val folderId = Folder.currentFolderId()
        // Zero means no folder is open, so the payload gets no folder key, yet 0 is still what
        // caching and the action receive.
        if (folderId != 0L)
            joParams.put("folder", folderId)

        hostActivity?.showProgress(R.string.processing)
        // Success requires status 201 and a non-null body; any other status, or a 201 without a
        // body, falls to the error branch.
        FirestarterK<JSONObject>(
            path = String.format("brand/companies/%s/designs", getActiveCompanyIdBase()),
            formBody = joParams.toRequestBody(),
            baseUrl = AppEnvironment.apiBaseUrl(),
            completion = {
                hostActivity?.hideProgress()
                val result = it.result
                if (it.status == 201 && result != null) {
                    val projectId = result.getString("encoded_id")
                    // If parsing yields null, nothing is cached, but the action still runs with a
                    // null project and the encoded id.
                    val project = Project.fromJson(result.toString())?.apply {
                        setPreviousSizingMode = true

                        // The raw response is stored under the design's own URL, built from the
                        // base URL, the company id and the encoded id.
                        cacheJson(
                            AppEnvironment.apiBaseUrl() + String.format("brand/companies/%1\$s/designs/%2\$s", getActiveCompanyIdBase(), projectId),
                            result
                        )
                        cacheProject(this, folderId, notify = true)
                    }

                    // Caching happens whether or not the host is still running; only the action
                    // waits on it.
                    if (hostActivity?.isRunning() == true)
                        action(project, projectId, folderId)
                } else if (hostActivity?.userNeedsToGoOnline() != true) {
                    if (hostActivity?.isRunning() == true) {
                        val isNetworkError = it.isNetworkError
                        val logKey = "create_project_${it.status}"
                        // Network errors are logged at level 5 and all other failures at level 6,
                        // with the request payload in the message.
                        ErrorReporter.log(
                            if (isNetworkError) 5 else 6,
                            Exception("Could not create project with format $joParams: ${it.status} - ${result.toLogString()}")
                        )

                        // A network error offers one retry; if it fails again after retrying, point to support
                        if (isNetworkError && retryClicked) {
                            hostActivity?.offerSupport(
                                key = logKey,
                                message = resourceString(R.string.please_check_your_connection)
                            )
                        } else if (isNetworkError)
                            (hostActivity?.alertCompat(R.string.please_check_your_internet_connection_and_try_again) {
                                positiveButton(R.string.retry) {
                                    hostActivity?.showProgress(R.string.processing)

                                    // The retry checks external connectivity first and internal
                                    // only after that passes; a second request with the same
                                    // payload and action is sent only when both succeed.
                                    hostActivity?.testExternalConnection { successExternal ->
                                        if (successExternal) {
                                            hostActivity?.testInternalConnection { successInternal ->
                                                retryClicked = true
                                                hostActivity?.hideProgress()
                                                if (successInternal)
                                                    createProjectFrom(joParams, action)
                                                else if (hostActivity?.isRunning() == true) {
                                                    hostActivity?.offerSupport(
                                                        key = logKey,
                                                        message = resourceString(R.string.please_check_your_connection)
                                                    )
                                                }
                                            }
                                        } else if (hostActivity?.isRunning() == true) {
                                            hostActivity?.hideProgress()
                                            // A failed external check only shows a toast and
                                            // leaves retryClicked unchanged, so the next network
                                            // error shows the retry dialog again.
                                            hostActivity.toast(R.string.please_check_your_connection)
                                        }
                                    }
                                }
                                // Cancelling does nothing, and retryClicked keeps its value.
                                cancelButton { }
                            }).showAlert()
                        else
                            hostActivity?.showSupportDialog(logKey, message = R.string.failed_to_create_project_from_template_please_contact_s)
                    }
                }
            }
        )
    }

    /**
     * JSONException can come from building the format payload before any request is made.
     */
    @Throws(JSONException::class)
    fun onEventMainThread(event: Event) {
        if (event.command == "cmdFormatSelected") {
            val host = hostActivity
            // The event id must equal the host's hash code, so only the activity that opened the
            // picker reacts to the selection.
            if (host != null && event.id == host.hashCode()) {
                val format = event.data as LayoutFormat

                if (isSignedIn) {
                    // A custom size (the custom entry, a size typed in the dialog or a saved one)
                    // sends width, height and unit in place of a format id.
                    val joFormat = if (!format.isCustom)
                        newJsonObject().put("format", format.id)
                    else
                        JSONObject().put("custom_format", newJsonObject().put("width", format.width).put("height", format.height).put("unit", format.unit))

                    // On success the existing editor is told to close before the new one starts
                    // with the design id, the serialized project, the folder and a preview size
                    // taken from the format's width and height.
                    createProjectFrom(joFormat) { project, projectId, folderId ->
                        Event("cmdDestroyEditor").send()
                        hostActivity?.let { context ->
                            context.startActivity(context.newIntentForClass<DesignEditorActivity>(
                                "argProjectId" to projectId,
                                "argProject" to project?.toJsonString(),
                                "argFolderId" to folderId,
                                "argPreviewBlankSize" to Size(format.width, format.height).toJson(),
                                "argCreatedFromTemplate" to true,
                                "argReopenAppOnFinish" to true
                            ))
                        }

                        // When the implementer is itself an Activity it reports RESULT_OK and
                        // closes right after launching the editor.
                        if (this is Activity) {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }
                } else {
                    // After signing in, the Activity only finishes; the chosen format is not
                    // submitted.
                    hostActivity?.promptSignIn(R.string.sign_up_today_and_start_designing_right_away, onSignedIn = {
                        if (this is Activity)
                            finish()
                    })
                }

                // Tracking runs for signed-in and signed-out users alike, as soon as the request
                // is sent and without waiting for its result.
                trackFormatSelection(format)
            }
        }
    }

    /** A design that a create call answered with: cached in its folder and handed with its id to [callback]. */
    fun handleJsonResponse(json: JSONObject, callback: (Project, String, Long) -> Unit) {
        // A response that does not parse returns without calling the callback; the folder is read
        // now rather than when the request was made.
        val project = Project.fromJson(json.toString()) ?: return
        val folderId = Folder.currentFolderId()
        cacheProject(project, folderId, notify = true)
        callback(project, json.getString("encoded_id"), folderId)
    }

    /** A format picked from the list, before its templates open. */
    fun onLayoutFormatSelected(format: LayoutFormat) = trackFormatSelection(format)

    /**
     * Custom formats are reported with the id "custom" and others by their key, and a null unit
     * becomes "unknown", so every value in the map is a string.
     */
    fun trackFormatSelection(format: LayoutFormat) {
        Analytics.track(
            "Selected create format",
            mapOf(
                "id" to (if (format.isCustom) "custom" else format.key),
                "width" to format.width.toString(),
                "height" to format.height.toString(),
                "unit" to (format.unit ?: "unknown")
            )
        )
    }
}
