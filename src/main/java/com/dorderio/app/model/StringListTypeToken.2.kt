package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps List<String> past erasure, so Gson can read a JSON string array.
 */
class StringListTypeToken : TypeToken<List<String>>()
