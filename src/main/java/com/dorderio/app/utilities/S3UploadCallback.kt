/*
 * Handles the result of one S3 upload call. A network failure, or a response that is not
 * successful, is reported and then passes every captured value to startFallbackUploadOnce. A
 * successful response is closed and then finished through finishLegacyTransfer with COMPLETED. The
 * Ref holders (done, fallbackInProgress, progressValue, callRef) are the same objects the caller
 * and the progress body hold, so a flag set elsewhere is seen here. Each branch checks done first,
 * so a call that ends after the upload has finished starts neither a fallback nor a completion.
 */
package com.dorderio.app.utilities

import com.dorderio.app.network.formatResponseBody
import com.dorderio.core.util.ErrorReporter
import java.io.File
import java.io.IOException
import kotlin.jvm.internal.Ref
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Most constructor values are only passed through to the fallback or finish calls; done is read
 * here but never written.
 */
class S3UploadCallback(
    private val done: Ref.BooleanRef,
    private val logPath: String,
    private val fallbackInProgress: Ref.BooleanRef,
    private val key: String,
    private val baseKey: String,
    private val url: String,
    private val cachedFile: File,
    private val folder: String,
    private val fileName: String,
    private val mimeType: String,
    private val userId: String,
    private val hash: String,
    private val projectId: String,
    private val progressValue: Ref.FloatRef,
    private val progress: (Float) -> Boolean,
    private val completion: (FileUpload, String, String, Boolean) -> Unit,
    private val callRef: Ref.ObjectRef<Call>,
) : Callback {
    /**
     * Does nothing once done is set, so a late failure after the upload has finished is neither
     * reported nor retried.
     */
    override fun onFailure(call: Call, e: IOException) {
        if (!done.element) {
            e.reportUploadException(logPath, false)

            run {
                // The fallback's own cancel of this call ends here too, and must not start a second fallback.
                startFallbackUploadOnce(
                    fallbackInProgress = fallbackInProgress,
                    key = key,
                    baseKey = baseKey,
                    url = url,
                    cachedFile = cachedFile,
                    folder = folder,
                    logPath = logPath,
                    fileName = fileName,
                    mimeType = mimeType,
                    userId = userId,
                    hash = hash,
                    projectId = projectId,
                    progressValue = progressValue,
                    progress = progress,
                    completion = completion,
                    callRef = callRef
                )
            }
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // A response that arrives after done is set, even a failing one, is still closed so its
        // connection is released, but it is neither reported nor retried.
        if (done.element || response.isSuccessful) {
            response.close()
            // Re-checks done, so only a successful response for an unfinished upload marks it
            // COMPLETED.
            if (!done.element)
                finishLegacyTransfer(fallbackInProgress, done, logPath, completion, cachedFile, FileUpload.COMPLETED, url, key)
        }
        else if (!done.element) {
            // response.body?.string() reads the whole error body into the report; a missing body
            // is passed on as null.
            ErrorReporter.report(Exception("Upload failed with error, ${response.code} for $logPath: ${formatResponseBody(response.body?.string())}"))

            // Takes the same arguments as onFailure, so a network error and a rejected status both
            // lead into one shared fallback path.
            startFallbackUploadOnce(
                fallbackInProgress = fallbackInProgress,
                key = key,
                baseKey = baseKey,
                url = url,
                cachedFile = cachedFile,
                folder = folder,
                logPath = logPath,
                fileName = fileName,
                mimeType = mimeType,
                userId = userId,
                hash = hash,
                projectId = projectId,
                progressValue = progressValue,
                progress = progress,
                completion = completion,
                callRef = callRef
            )
        }
    }
}
