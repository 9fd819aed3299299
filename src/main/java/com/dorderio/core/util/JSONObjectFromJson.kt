package com.dorderio.core.util

import com.dorderio.core.base.gson
import org.json.JSONObject

/** Reads this JSON object as a [T] (Gson), or null when it does not fit. */
inline fun <reified T> JSONObject.fromJson(): T? =
    try { gson.fromJson(toString(), T::class.java) } catch (e: com.google.gson.JsonParseException) { null }
