/*
 * Private Gson TypeToken subclass capturing the OnDownload type for reflection.
 */
package com.dorderio.app.utilities

import com.dorderio.app.network.OnDownload
import com.google.gson.reflect.TypeToken

private class ConversionTypeToken2 : TypeToken<OnDownload>()
