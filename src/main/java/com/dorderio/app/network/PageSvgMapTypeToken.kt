/*
 * Captures the generic Map<Long, PageSvgData> type so Gson can deserialize into it.
 */
package com.dorderio.app.network

import com.dorderio.app.model.PageSvgData
import com.google.gson.reflect.TypeToken

internal class PageSvgMapTypeToken : TypeToken<Map<Long, PageSvgData>>()
