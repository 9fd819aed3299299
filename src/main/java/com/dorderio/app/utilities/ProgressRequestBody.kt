/*
 * Streams a file as an OkHttp request body in 2048-byte reads, storing the fraction sent in the
 * shared progressValue and logging it with logPath after each read. After each flush, the optional
 * progress callback may cancel the upload. Cancelling stops the loop and passes CANCELED to
 * finishLegacyTransfer, together with the shared fallbackInProgress and done flags.
 */
package com.dorderio.app.utilities

import com.dorderio.core.util.ErrorReporter
import java.io.File
import java.util.Locale
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

internal class ProgressRequestBody(
    private val file: File,
    private val mimeType: String,
    private val url: String,
    private val key: String,
    private val progressValue: Ref.FloatRef,
    private val logPath: String?,
    private val progress: ((Float) -> Boolean)?,
    private val fallbackInProgress: Ref.BooleanRef,
    private val done: Ref.BooleanRef,
    private val completion: ((FileUpload, url: String, key: String, signed: Boolean) -> Unit)?
) : RequestBody() {

    /**
     * The length is read from disk on each call, and writeTo divides by it again on every read.
     */
    override fun contentLength() = file.length()

    override fun contentType() = mimeType.toMediaTypeOrNull()

    override fun writeTo(sink: BufferedSink) = file.source().use { file ->
        var total = 0L
        var uploaded = file.read(sink.buffer, 2048L)
        var cancelled = false

        while (uploaded != -1L) {
            total += uploaded
            // For example, 4096 of 8192 bytes gives 0.5; an empty file never gets here, because
            // its first read returns -1.
            progressValue.element = total / this.file.length().toFloat()
            val logProgress = String.format(Locale.US, "%.2f", progressValue.element * 100)
            ErrorReporter.log("Upload progress: $logProgress% : $logPath")

            sink.flush()

            // The progress callback returning false cancels the upload
            if (progressValue.element <= 1 && progress?.invoke(progressValue.element) == false) {
                cancelled = true
                break
            }

            uploaded = file.read(sink.buffer, 2048L)
        }

        if (cancelled)
            finishLegacyTransfer(fallbackInProgress, done, logPath, completion, this.file, FileUpload.CANCELED, url, key)
    }
}
