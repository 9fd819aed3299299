/*
 * Builds an S3 browser-style multipart POST from a server-issued policy and signature, then sends
 * it asynchronously. The file part wraps the cached file in ProgressRequestBody, which shares
 * progressValue, fallbackInProgress, done and completion with the S3UploadCallback attached to the
 * same call. Progress updates and the final outcome therefore read and write the same holders. The
 * new Call is stored in call before it is enqueued, and that same Ref is given to the callback.
 */
package com.dorderio.app.utilities

import com.dorderio.app.network.ApiResponse
import com.dorderio.core.util.ErrorReporter
import java.io.File
import kotlin.jvm.internal.Ref
import okhttp3.Call
import okhttp3.MultipartBody
import okhttp3.Request
import org.json.JSONObject

/**
 * Precondition: response.data must be non-null and hold string fields policy and signature.
 * Otherwise !! or getString throws before any request is created.
 */
fun startSignedUpload(
    logPath: String,
    baseUrl: String,
    key: String,
    mimeType: String,
    tags: String,
    s3Key: String,
    response: ApiResponse<JSONObject>,
    fileName: String,
    call: Ref.ObjectRef<Call>,
    cachedFile: File,
    url: String,
    progressValue: Ref.FloatRef,
    progress: (Float) -> Boolean,
    fallbackInProgress: Ref.BooleanRef,
    done: Ref.BooleanRef,
    completion: (FileUpload, String, String, Boolean) -> Unit,
    baseKey: String,
    folder: String,
    userId: String,
    hash: String,
    projectId: String
) {
    ErrorReporter.log("Starting signed upload: $logPath")

    call.element = FileUpload.httpClient.newCall(Request.Builder().apply {
        url(baseUrl)
        // The object key is attached as the request tag, readable later through the call's
        // request.
        tag(key)

        post(MultipartBody.Builder().apply {
            // S3's browser POST takes multipart/form-data; the builder's default is multipart/mixed.
            setType(MultipartBody.FORM)
            addFormDataPart("Content-Type", mimeType)
            // 315360000 seconds is 3650 days, ten years of 365 days.
            addFormDataPart("Cache-Control", "max-age=315360000")
            addFormDataPart("acl", "public-read")
            addFormDataPart("x-amz-storage-class", "STANDARD_IA")
            // Asks S3 to answer a successful upload with status 200 and an empty body, which
            // onResponse sees as isSuccessful.
            addFormDataPart("success_action_status", "200")
            addFormDataPart("key", key)
            addFormDataPart("tagging", tags)
            addFormDataPart("AWSAccessKeyId", s3Key)
            addFormDataPart("policy", response.data!!.getString("policy"))
            addFormDataPart("signature", response.data!!.getString("signature"))

            // The file part goes last because S3's POST form ignores fields that follow the file,
            // so every field above must come first.
            addFormDataPart(
                "file",
                fileName,
                ProgressRequestBody(
                    cachedFile,
                    mimeType,
                    url,
                    key,
                    progressValue,
                    logPath,
                    progress,
                    fallbackInProgress,
                    done,
                    completion
                )
            )
        }.build())
    }.build()).apply {
        // enqueue returns at once; the outcome arrives later on the client's dispatcher thread
        // through S3UploadCallback.
        enqueue(
            S3UploadCallback(
                done,
                logPath,
                fallbackInProgress,
                key,
                baseKey,
                url,
                cachedFile,
                folder,
                fileName,
                mimeType,
                userId,
                hash,
                projectId,
                progressValue,
                progress,
                completion,
                call
            )
        )
    }
}
