package com.dorderio.core.util

import android.content.Intent

/** The JSON text extra at [key] read as [T] (with its type arguments); null when missing or unreadable. */
inline fun <reified T> Intent.getJsonExtra(key: String): T? = runCatching { getStringExtra(key).fromJson<T>() }.getOrNull()
