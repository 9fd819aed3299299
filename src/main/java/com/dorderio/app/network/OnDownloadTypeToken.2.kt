package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps the OnDownload type argument available at runtime for Gson.
 */
class OnDownloadTypeToken : TypeToken<OnDownload>()
