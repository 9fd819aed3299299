package com.dorderio.app.utilities

import java.io.File
import com.dorderio.app.AppEnvironment
import kotlinx.coroutines.CoroutineScope

/**
 * Forwards every argument to uploadFileToS3 (a null folder as "", null buckets as its defaults)
 * and returns its result; a progress callback returning false cancels.
 */
suspend fun CoroutineScope.uploadFileToS3Start(
    file: File,
    type: String?,
    folder: String?,
    logUrl: Boolean,
    confirmedExtension: String?,
    projectId: String?,
    bucket: String?,
    bucketIdent: String?,
    progress: ((Float) -> Boolean)?,
    completion: ((FileUpload, url: String?, key: String?, signed: Boolean) -> Unit)?
): String? = uploadFileToS3(file, type, folder.orEmpty(), logUrl, confirmedExtension, projectId, bucket ?: AppEnvironment.defaultBucket, bucketIdent ?: AppEnvironment.defaultBucketIdent, progress, completion)
