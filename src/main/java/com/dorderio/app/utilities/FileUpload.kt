/*
 * Uploads a file to an S3 bucket with a policy signed by the app's backend, and moves the transfer
 * to a fallback upload endpoint when needed. uploadFileToS3 works out the key and public URL,
 * copies the file into the cache, signs the policy and hands the form to startSignedUpload on the
 * main thread. Ref boxes (fallbackInProgress, done, call, progressValue) are shared between that
 * path and the helpers here. Once startFallbackUpload sets fallbackInProgress,
 * finishLegacyTransfer stays silent and uploadFallbackFile reports instead. Each path reports at
 * most once and deletes the cached copy if it sits in the cache folder.
 */
package com.dorderio.app.utilities

import com.dorderio.app.AppEnvironment
import com.dorderio.app.Dorderio
import com.dorderio.app.network.loggable
import com.dorderio.core.base.cacheFolder
import com.dorderio.core.base.defaultPreferences
import com.dorderio.core.base.getString
import com.dorderio.core.base.put
import com.dorderio.core.base.uiThread
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.isInCache
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.logError
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.logVerbose
import com.dorderio.core.util.logWarning
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.networkDispatcher
import com.dorderio.core.util.normalized
import com.dorderio.core.util.nullIfEmpty

import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import okio.BufferedSink
import okio.source

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Formats the policy expiration as UTC ISO-8601 with milliseconds. SimpleDateFormat is not
 * thread-safe, so its one use locks on this instance.
 */
private val EXPIRATION_DATE_FORMAT = SimpleDateFormat(
    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US
).apply {
    // Without UTC, local time would carry the literal 'Z' suffix and be read as UTC.
    timeZone = TimeZone.getTimeZone("UTC")
}

/**
 * Copies the file into the temp folder wrapped in a minimal HTML body. Returns the original file if that fails.
 */
fun File.copyToTempFile(): File {
    val folder = File(cacheFolder, "temp_content_uri_folder")
    folder.mkdirs()

    // Any failure here yields the original file rather than a copy, and cancellation is rethrown,
    // not swallowed.
    return runCatching {
        File(folder, this.name).apply {
            this.delete()
        }.also { tempFile ->
            tempFile.outputStream().use { outputStream ->
                // Write DOCTYPE as UTF-8
                outputStream.write("<!DOCTYPE html><body>".toByteArray(Charsets.UTF_8))

                // Read the original file as input
                this.inputStream().use { inputStream ->
                    inputStream.copyTo(outputStream)
                }

                // Write closing body tag as UTF-8
                outputStream.write("</body>".toByteArray(Charsets.UTF_8))
            }
        }
    }.onFailure { tr ->
        if (tr is CancellationException) throw tr
        logThrowable(6, tr)
    }.getOrElse {
        this
    }
}


/**
 * Returns the URL the upload is meant to end at before any network work starts, or null when the
 * cached copy cannot be made. The outcome arrives later through completion, and progress returning
 * false cancels the transfer.
 */
fun CoroutineScope.uploadFileToS3(
    file: File,
    type: String?,
    folder: String,
    logUrl: Boolean = true,
    confirmedExtension: String? = null,
    projectId: String? = null,
    bucket: String = AppEnvironment.defaultBucket,
    bucketIdent: String = AppEnvironment.defaultBucketIdent,
    progress: ((Float) -> Boolean)? = null,
    completion: ((state: FileUpload, url: String, key: String, fallback: Boolean) -> Unit)? = null
): String? {
    // An empty key sends the call down the config-fetch branch below instead of uploading.
    val s3Key = defaultPreferences().getString("s3_key")
    val userId = getCurrentUserId().nullIfEmpty ?: "guest"
    // The object name is the user hash plus the current millisecond time, so repeated uploads of
    // one file get distinct keys.
    val hash = defaultPreferences().getString("user_hash", UUID.randomUUID().toString())!!
    val name = "$hash-${System.currentTimeMillis()}"
    val mimeType = confirmedExtension?.mimeType ?: file.extension.mimeTypeOrOctetStream
    // For example, confirmedExtension "pdf" gives ".pdf", and a file named "scan" with no
    // extension and no confirmed one gives "".
    val extension = confirmedExtension?.let { ".$it" } ?: if (file.extension.isNotEmpty()) ".${file.extension}" else ""
    val fileName = "$name$extension"
    // getValue throws for a bucketIdent missing from bucketUrlFormats.
    val bucketUrl = String.format(Constants.bucketUrlFormats.getValue(bucketIdent), bucket)
    val baseUrl = bucketUrl.substringBeforeLast('/')
    val baseKey = "/$folder/$userId/$fileName"
    val key = bucketUrl.substringAfterLast('/') + baseKey
    // Crash screenshots in production or build get an admin-panel log URL, while the S3 key stays
    // the same.
    val url = if (folder == "crash-screenshots" && (AppEnvironment.isProduction || AppEnvironment.isBuild)) {
        "http://admin-panel.example/dashboard/newadmin/webapp/groove/$userId/$fileName/log"
    } else {
        "$baseUrl/$key"
    }

    // Files outside the cache are copied under fileName, so the upload reads a copy that can be
    // removed afterwards. If the copy fails, FAILED is reported through uiThread and the function
    // returns null.
    val cachedFile = if (file.isInCache()) file else runCatching {
        File(cacheFolder, fileName).also { file.copyTo(it) }
    }.onFailure { tr ->
        if (tr is CancellationException) throw tr
        logThrowable(6, tr)
    }.getOrElse {
        if (completion != null)
            10L.uiThread { completion.invoke(FileUpload.FAILED, url, key, false) }
        return null
    }

    // logPath is what every log line and the removal log show: the public URL, or the local path
    // when logUrl is false.
    val logPath = if (logUrl) url else cachedFile.path
    // These boxes are mutable holders that the helpers and callbacks share. progressValue keeps
    // the last S3 fraction so a fallback can resume the bar, and call holds the S3 request so it
    // can be cancelled.
    val progressValue = Ref.FloatRef()
    val fallbackInProgress = Ref.BooleanRef()
    val call = Ref.ObjectRef<Call>()
    val done = Ref.BooleanRef()

    fun finishTransfer(state: FileUpload, resultUrl: String, resultKey: String) =
        finishLegacyTransfer(fallbackInProgress, done, logPath, completion, cachedFile, state, resultUrl, resultKey)

    fun startFallback() = startFallbackUpload(
        fallbackInProgress, key, baseKey, url, cachedFile, folder, logPath, fileName, mimeType, userId, hash, projectId,
        progressValue, progress, completion, call
    )

    if (s3Key.isEmpty()) {
        launch(backgroundDispatcher) {
            val config = Dorderio.configRepository.fetch(false).first

            if (config != null && config.has("s3_key")) {
                withContext(mainDispatcher) {
                    // The retry runs the whole function again and reads s3_key anew. It builds a
                    // new timestamped name, so the URL it reports can differ from the one this
                    // call returned.
                    this@uploadFileToS3.uploadFileToS3(
                        file, type, folder, logUrl, confirmedExtension, projectId, bucket, bucketIdent, progress,
                        completion
                    )
                }
            } else {
                // A null config only reports FAILED. A config without the key also logs an error.
                if (config != null)
                    logError(Exception("Unable to upload file, S3 access key missing from config!"))

                withContext(mainDispatcher) {
                    completion?.invoke(FileUpload.FAILED, url, key, false)
                }
            }
        }
    } else {
        launch(networkDispatcher) {
            fun StringBuilder.appendTag(name: String, value: String) {
                append("<Tag><Key>").append(name).append("</Key><Value>").append(value)
                append("</Value></Tag>")
            }

            val tagging = buildString {
                append("<Tagging><TagSet>")

                appendTag("uploader", "app-android")
                appendTag("created-by", userId)

                val company = activeCompany
                // Checked in order: a customization trial wins, then the business plan maps to
                // "smb", any other company to "enterprise", then a subscription to "paid", else
                // "free".
                val membership = when {
                    company?.isCustomizationTrial == true -> "customization_trial"
                    company?.plan == "business" -> "smb"
                    company != null -> "enterprise"
                    isSubscribedOrCompanyFlow -> "paid"
                    else -> "free"
                }

                appendTag("membership-level", membership)

                val env = when {
                    AppEnvironment.isProduction -> "production"
                    AppEnvironment.isBuild -> "build"
                    AppEnvironment.isQa -> "qa"
                    // Test builds are tagged "qa" as well.
                    AppEnvironment.isTest -> "qa"
                    else -> "dev"
                }

                appendTag("environment", env)

                val flavour = if (isMicroApp) "pdfFree" else APP_ID

                appendTag("flavour", flavour)
                // Without an active company the tenant tag is "1".
                appendTag("tenant", company?.id?.toString() ?: "1")

                // The file-type tag appears only when a type was given.
                if (type != null)
                    appendTag("file-type", type)

                append("</TagSet></Tagging>")
            }

            // Each condition must match the form field S3 receives. The expiration is one day
            // ahead and the size range is 0 to 150,000,000 bytes.
            val json = JSONObject()
                .put("expiration", synchronized(EXPIRATION_DATE_FORMAT) { EXPIRATION_DATE_FORMAT.format(Calendar.getInstance().apply {
                    add(Calendar.DAY_OF_YEAR, 1) // make the upload valid for a day
                }.time) })
                .put("conditions", JSONArray()
                    .put(JSONObject().put("bucket", bucket))
                    .put(JSONObject().put("Content-Type", mimeType))
                    .put(JSONObject().put("Cache-Control", "max-age=315360000"))
                    .put(JSONObject().put("acl", "public-read"))
                    .put(JSONObject().put("x-amz-storage-class", "STANDARD_IA"))
                    .put(JSONObject().put("success_action_status", "200"))
                    .put(JSONObject().put("key", key))
                    .put(JSONObject().put("tagging", tagging))
                    .put(JSONArray().put("content-length-range").put(0).put(150000000))
                )

            logDebug("Signing upload: $logPath")

            // The backend signs the policy, logging in first when the user is not signed in.
            val signingResponse = Dorderio.repository.sendRequest(
                path = "upload",
                body = json.toPolicyBody(),
                loginIfNeeded = isSignedIn.not()
            )

            // With no signature, everything the fallback needs goes to uploadFileToS3SignFailed on
            // the main thread.
            if (signingResponse.result == null) {
                withContext(mainDispatcher) {
                    uploadFileToS3SignFailed(
                        signingResponse, logPath, fallbackInProgress, key, baseKey, url, cachedFile, folder, fileName,
                        mimeType, userId, hash, projectId, progressValue, progress, completion, call
                    )
                }
            } else if (progress != null && !progress.invoke(0f)) {
                // progress(0f) returning false means the caller cancelled before any bytes went
                // out.
                withContext(mainDispatcher) {
                    uploadFileToS3Cancelled(url, key, fallbackInProgress, done, logPath, completion, cachedFile)
                }
            } else {
                // Missing progress and completion callbacks are replaced with no-ops, and the
                // progress one accepts everything, so a null progress never cancels.
                withContext(mainDispatcher) {
                    // The signed form goes out through startSignedUpload; its S3UploadCallback falls back
                    // or finishes the transfer. A missing project is sent under the user hash, as the fallback does.
                    startSignedUpload(
                        logPath, baseUrl, key, mimeType, tagging, s3Key, signingResponse, fileName, call, cachedFile, url,
                        progressValue, progress ?: { true }, fallbackInProgress, done,
                        completion ?: { _: FileUpload, _: String, _: String, _: Boolean -> }, baseKey, folder, userId, hash,
                        projectId ?: hash
                    )
                }
            }
        }
    }

    // This is returned at once, while the upload goes on in the launched coroutine.
    return url
}

/**
 * Reports [state] of the S3 transfer of [file] at most once, and never after a fallback has started; the cached copy
 * is removed then.
 */
fun finishLegacyTransfer(
    fallbackInProgress: Ref.BooleanRef, done: Ref.BooleanRef, logPath: String?,
    completion: ((FileUpload, url: String, key: String, fallback: Boolean) -> Unit)?, file: File, state: FileUpload,
    url: String, key: String
) {
    // done stops a second report, and fallbackInProgress stops late S3 results, such as the
    // failure from the call cancelled when the fallback starts.
    if (!fallbackInProgress.element && !done.element) {
        done.element = true

        logDebug("Transfer state for $logPath: $state")

        completion?.invoke(state, url, key, false)

        file.removeFileIfInCache(logPath.orEmpty())
    }
}

/**
 * Moves the transfer of [cachedFile] to the fallback server, going on from [progressValue]; the main path stays
 * silent from now on, and its S3 call ([callRef]) is cancelled.
 */
fun startFallbackUpload(
    fallbackInProgress: Ref.BooleanRef, key: String, baseKey: String, url: String, cachedFile: File, folder: String,
    logPath: String, fileName: String, mimeType: String, userId: String, hash: String, projectId: String?,
    progressValue: Ref.FloatRef, progress: ((Float) -> Boolean)?,
    completion: ((state: FileUpload, url: String, key: String, fallback: Boolean) -> Unit)?, callRef: Ref.ObjectRef<Call>
) {
    // Set before the S3 call is cancelled below, so the callback that cancellation triggers is
    // ignored by finishLegacyTransfer.
    fallbackInProgress.element = true

    // Outside production and build, baseKey "/f/u/n.pdf" becomes key "virginia/f/u/n.pdf", and the
    // URL becomes fallbackBaseUrl followed by "/f/u/n.pdf".
    val fallbackKey = if (AppEnvironment.isProduction || AppEnvironment.isBuild) {
        key
    } else {
        "virginia$baseKey"
    }

    val fallbackUrl = if (AppEnvironment.isProduction || AppEnvironment.isBuild) {
        url
    } else {
        AppEnvironment.fallbackBaseUrl + baseKey
    }

    // progressValue.element is passed so the fallback's progress starts where S3 stopped.
    uploadFallbackFile(
        cachedFile, folder, fallbackUrl, fallbackKey, logPath, fileName, mimeType, userId, hash, projectId,
        progressValue.element, progress, completion
    )

    // The element is null when no S3 call has been made yet, and then nothing is cancelled.
    callRef.element?.cancel()
}

/** [startFallbackUpload], unless the fallback has started already. */
fun startFallbackUploadOnce(
    fallbackInProgress: Ref.BooleanRef, key: String, baseKey: String, url: String, cachedFile: File, folder: String,
    logPath: String, fileName: String, mimeType: String, userId: String, hash: String, projectId: String?,
    progressValue: Ref.FloatRef, progress: ((Float) -> Boolean)?,
    completion: ((state: FileUpload, url: String, key: String, fallback: Boolean) -> Unit)?, callRef: Ref.ObjectRef<Call>
) {
    if (!fallbackInProgress.element)
        startFallbackUpload(fallbackInProgress, key, baseKey, url, cachedFile, folder, logPath, fileName, mimeType, userId, hash, projectId, progressValue, progress, completion, callRef)
}

/** Logs a failed S3 (or, with [fallback], fallback) transfer of [logPath]. */
fun Exception.reportUploadException(logPath: String, fallback: Boolean) = logUploadError(this, logPath, fallback)

private fun logUploadError(ex: Exception?, logPath: String, fallback: Boolean) {
    // The message reads "Fallback upload failed…" or "Upload failed…", wrapping the original
    // exception as cause.
    val newEx = Exception("${if (fallback) "Fallback u" else "U"}pload failed with error: $logPath", ex)

    // A timeout, also found one level down in the cause, stores the current time under a per-path
    // preference key and is logged as a warning rather than an error.
    if (ex?.isTimeout == true || ex?.cause?.isTimeout == true) {
        defaultPreferences().put(
            if (fallback) "prefsKeyLastInternalTimeout" else "prefsKeyLastS3Timeout",
            System.currentTimeMillis()
        )

        logWarning(newEx)
    } else {
        logError(newEx)
    }
}

/**
 * The containment check is a substring match on paths, so files in subfolders of the cache are
 * removed too. The work runs on applicationScope, so it outlives the caller's scope.
 */
private fun File.removeFileIfInCache(logPath: String) {
    val file = this
    val parent = file.parent.orEmpty()
    val cacheFolderPath = cacheFolder.path

    if (parent.contains(cacheFolderPath)) {
        Dorderio.applicationScope.launch(ioDispatcher) {
            logDebug("REMOVING FILE: $logPath")
            file.deleteRecursively()

            val parentDir = file.parentFile

            // File.delete removes a directory only when it is empty, so a parent still holding
            // other files stays.
            if (parentDir?.isDirectory == true) {
                try {
                    file.parentFile!!.delete()
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e

                    logThrowable(3, e)
                }
            }
        }
    }
}

/**
 * An extension missing from the table, such as "xyz", gives "application/octet-stream".
 */
val String.mimeTypeOrOctetStream: String
    get() = mimeType ?: "application/octet-stream"

val String.mimeType: String?
    get() = Constants.mimeTypes[normalized()]

/**
 * An unknown host, a socket timeout, or a message containing "RequestTimeout" all count as
 * timeouts.
 */
private val Throwable.isTimeout: Boolean
    get() = this is UnknownHostException || this is SocketTimeoutException ||
        message?.contains("RequestTimeout") == true

/**
 * Posts a multipart form with project_id, path and userfile to an endpoint chosen by environment.
 * Results arrive on OkHttp threads through the callback below, or from writeTo when the caller
 * cancels.
 */
private fun uploadFallbackFile(
    cachedFile: File,
    folder: String,
    url: String,
    key: String,
    logPath: String,
    fileName: String,
    mimeType: String,
    userId: String,
    hash: String,
    projectId: String?,
    baseProgress: Float,
    progress: ((Float) -> Boolean)?,
    completion: ((state: FileUpload, url: String, key: String, fallback: Boolean) -> Unit)?
) {
    val endpoint = if (AppEnvironment.isProduction || AppEnvironment.isBuild)
            "https://uploads.example/pdfandimage/versionphoto/directupload"
        else
            "https://admin-panel.example/testing/versionphoto/directupload"
    // The local done flag lets the first of writeTo cancellation, onFailure or onResponse report,
    // and ignores the rest.
    var call: Call? = null
    var done = false

    fun finishFallbackTransfer(state: FileUpload, resultUrl: String, resultKey: String) {
        if (!done) {
            done = true

            // Any state but COMPLETED cancels the request, so a cancel from progress also stops
            // the network call.
            if (state != FileUpload.COMPLETED)
                call?.cancel()

            logDebug("Transfer state for $logPath: $state")

            if (state == FileUpload.FAILED)
                Analytics.track("Fallback upload failed")

            completion?.invoke(state, resultUrl, resultKey, true)

            cachedFile.removeFileIfInCache(logPath)
        }
    }

    val request = Request.Builder()
    request.url(endpoint)
    request.tag(key)

    val form = MultipartBody.Builder()
    form.setType(MultipartBody.FORM)
    // Without a project, the user hash is sent as project_id.
    form.addFormDataPart("project_id", projectId ?: hash)
    form.addFormDataPart("path", "$folder/$userId")

    val fileRequestBody = object : RequestBody() {
        // OkHttp sends this length, so writeTo writes the whole file unless the caller cancels.
        override fun contentLength() = cachedFile.length()

        override fun contentType() = mimeType.toMediaTypeOrNull()

        override fun writeTo(sink: BufferedSink) {
            var isCancelled = false
            cachedFile.source().use {
                // Reads 2048-byte chunks into the sink's buffer and flushes after each, so
                // progress follows bytes actually handed on.
                var read = it.read(sink.buffer, 2048)
                var uploaded = 0L

                while (read != -1L && !isCancelled) {
                    uploaded += read

                    // With baseProgress 0.4 and half the file sent, this gives 0.6 × 0.5 + 0.4 =
                    // 0.7. An empty file returns -1 on the first read, so the loop and the
                    // division never run.
                    val progressDecimal = (1f - baseProgress) * uploaded / cachedFile.length() + baseProgress

                    val progressFormatted = String.format(Locale.US, "%.2f", 100 * progressDecimal)
                    logVerbose("Fallback upload progress: $progressFormatted% : $logPath")

                    sink.flush()
                    // progress returning false stops reading, leaving the rest of the body
                    // unwritten.
                    if (progress == null || progress(progressDecimal)) // Continue the upload
                        read = it.read(sink.buffer, 2048)
                    else
                        isCancelled = true
                }
            }

            // Cancellation is reported as CANCELED at once, which also cancels the call if it has
            // been stored.
            if (isCancelled)
                finishFallbackTransfer(FileUpload.CANCELED, url, key)
        }
    }

    form.addFormDataPart("userfile", fileName, fileRequestBody)
    request.post(form.build())

    val newCall = FileUpload.httpClient.newCall(request.build())

    newCall.enqueue(object : Callback {
        // Also reached when finishFallbackTransfer cancels the call, but done is already set then,
        // so nothing is reported twice.
        override fun onFailure(call: Call, e: IOException) {
            logUploadError(e, logPath, true)
            finishFallbackTransfer(FileUpload.FAILED, url, key)
        }

        override fun onResponse(call: Call, response: Response) {
            // The body can be read only once, so it is kept as a string for parsing and logging.
            val responseBody = response.body?.string()

            if (!response.isSuccessful) {
                logError(Exception("Fallback upload failed with error, ${response.code} for $logPath: ${loggable(responseBody)}"))
                finishFallbackTransfer(FileUpload.FAILED, url, key)
            } else if (!responseBody.isNullOrEmpty()) {
                try {
                    // optString returns "" when the key is missing, which goes to the no-key
                    // branch.
                    val resultKey = JSONObject(responseBody).optString("key")

                    if (resultKey.isNotEmpty()) {
                        val fallbackUrl = AppEnvironment.fallbackBaseUrl.replaceAfterLast('/', resultKey)
                        // Crash-screenshot URLs are passed through hideUrl before being reported.
                        val finalFallbackUrl = if (folder == "crash-screenshots") fallbackUrl.hideUrl else fallbackUrl

                        Analytics.track("Fallback upload")

                        finishFallbackTransfer(FileUpload.COMPLETED, finalFallbackUrl, resultKey)
                    } else {
                        logError(Exception("Fallback upload failed with error, no key for $logPath: ${loggable(responseBody)}"))
                        finishFallbackTransfer(FileUpload.FAILED, url, key)
                    }
                } catch (e: JSONException) {
                    // A non-JSON body throws JSONException and is reported as FAILED with the
                    // original URL and key.
                    logError(Exception("Fallback upload failed with error, body is not a json for $logPath: ${loggable(responseBody)}"))
                    finishFallbackTransfer(FileUpload.FAILED, url, key)
                }
            } else {
                // The log says whether the body was null or empty.
                logError(Exception("Fallback upload failed with error, ${if (responseBody == null) "null" else "empty"} response body for $logPath: ${loggable(responseBody)}"))
                finishFallbackTransfer(FileUpload.FAILED, url, key)
            }
        }
    })

    call = newCall
}
