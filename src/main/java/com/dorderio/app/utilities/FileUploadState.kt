package com.dorderio.app.utilities

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/** How an upload ended, as its completion callbacks report it. */
enum class FileUpload {
    COMPLETED, FAILED, CANCELED;

    companion object {
        /** The client uploads are sent with; transfers of large files get long timeouts. */
        val httpClient: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build()
        }
    }
}
