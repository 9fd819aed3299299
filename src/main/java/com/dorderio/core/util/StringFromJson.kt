package com.dorderio.core.util

import com.dorderio.core.base.gson
import com.google.gson.reflect.TypeToken

/** Reads this JSON text as a [T] (Gson, with its type arguments), or null when there is none. */
inline fun <reified T> String?.fromJson(): T? = this?.let { gson.fromJson<T>(it, object : TypeToken<T>() {}.type) }

/** The model this JSON describes, or null when it doesn't parse into one. */
inline fun <reified T> String.toModel(): T? = try { fromJson<T>() } catch (e: com.google.gson.JsonParseException) { null }
