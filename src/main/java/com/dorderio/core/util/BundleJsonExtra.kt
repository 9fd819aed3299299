package com.dorderio.core.util

import android.os.Bundle
import com.google.gson.reflect.TypeToken

/** The JSON at [key] read as [T]; null when missing or unreadable. */
inline fun <reified T> Bundle.getJsonExtra(key: String): T? = fromJson(key, object : TypeToken<T>() {})
