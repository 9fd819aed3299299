package com.dorderio.core.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** This JSON text read as a [T], or null when it is not one. */
inline fun <reified T> String.parseJson(): T? = try {
    Gson().fromJson<T>(this, object : TypeToken<T>() {}.type)
} catch (e: Exception) {
    null
}
