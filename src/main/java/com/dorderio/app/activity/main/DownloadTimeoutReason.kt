/*
 * Puts a download-timeout value under the reason key of the given JSON object, replacing any
 * existing reason.
 */
package com.dorderio.app.activity.main

import org.json.JSONObject

internal object DownloadTimeoutReason : kotlin.jvm.functions.Function1<JSONObject, kotlin.Unit> { fun JSONObject.addDownloadTimeoutReason() {
        put("reason", "download_timeout")
    }
override fun invoke(json: JSONObject) { json.addDownloadTimeoutReason() } }
