/*
 * Gson type token that describes the OnDownload type.
 */
package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

class OnDownloadTypeToken : TypeToken<OnDownload>()
