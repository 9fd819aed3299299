/*
 * Reports a cancelled upload of cachedFile by handing CANCELED, url, key, logPath, the completion
 * callback and the shared fallbackInProgress and done flags to finishLegacyTransfer.
 */
package com.dorderio.app.utilities

import java.io.File
import kotlin.jvm.internal.Ref

internal fun uploadFileToS3Cancelled(
    url: String,
    key: String,
    fallbackInProgress: Ref.BooleanRef,
    done: Ref.BooleanRef,
    logPath: String?,
    completion: ((FileUpload, url: String, key: String, signed: Boolean) -> Unit)?,
    cachedFile: File
) {
    finishLegacyTransfer(
        fallbackInProgress,
        done,
        logPath,
        completion,
        cachedFile,
        FileUpload.CANCELED,
        url,
        key
    )
}
