/*
 * Captures RectF as a generic type so Gson can read it when deserializing.
 */
package com.dorderio.app.network

import android.graphics.RectF
import com.google.gson.reflect.TypeToken

class RectFTypeToken : TypeToken<RectF>()
