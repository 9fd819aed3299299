package com.dorderio.core.util

import android.os.Bundle
import com.dorderio.core.base.gson

/** Stores [value] as JSON at [key], to be read back with [fromJson]. */
fun Bundle.put(key: String, value: Any) = putString(key, gson.toJson(value))
