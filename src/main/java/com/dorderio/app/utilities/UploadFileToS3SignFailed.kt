/*
 * Handles a failed request to sign an upload. It logs a warning with the response message and
 * logPath, then hands every upload argument to startFallbackUploadOnce so the file is sent by the
 * fallback path instead. The shared fallbackInProgress flag, progressValue and call reference are
 * passed along with it.
 */
package com.dorderio.app.utilities

import com.dorderio.app.network.ApiResponse
import com.dorderio.core.util.ErrorReporter
import java.io.File
import okhttp3.Call
import org.json.JSONObject
import kotlin.jvm.internal.Ref

internal fun uploadFileToS3SignFailed(
    response: ApiResponse<JSONObject>,
    logPath: String,
    fallbackInProgress: Ref.BooleanRef,
    key: String,
    baseKey: String,
    url: String,
    cachedFile: File,
    folder: String,
    fileName: String,
    mimeType: String,
    userId: String,
    hash: String,
    projectId: String?,
    progressValue: Ref.FloatRef,
    progress: ((Float) -> Boolean)?,
    completion: ((FileUpload, url: String, key: String, signed: Boolean) -> Unit)?,
    call: Ref.ObjectRef<Call>
) {
    ErrorReporter.warn("Could not sign upload, " + response.message + ": " + logPath)

    startFallbackUploadOnce(fallbackInProgress, key, baseKey, url, cachedFile, folder, logPath, fileName, mimeType, userId, hash, projectId, progressValue, progress, completion, call)
}
