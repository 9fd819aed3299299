package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

/**
 * Gson type token for [OnDownload]
 */
class OnDownloadTypeToken : TypeToken<OnDownload>()
