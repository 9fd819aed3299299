/*
 * Subclassing keeps RectF available to Gson as the runtime TypeToken type.
 */
package com.dorderio.app.model

import android.graphics.RectF
import com.google.gson.reflect.TypeToken

class RectFTypeToken1() : TypeToken<RectF>()
