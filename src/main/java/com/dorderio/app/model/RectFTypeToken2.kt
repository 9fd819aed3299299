/*
 * An empty TypeToken subclass that records RectF for Gson to resolve.
 */
package com.dorderio.app.model

import android.graphics.RectF
import com.google.gson.reflect.TypeToken

class RectFTypeToken2() : TypeToken<RectF>()
