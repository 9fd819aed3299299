package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps List<String> at runtime so Gson can deserialize despite erasure.
 */
class StringListTypeToken : TypeToken<List<String>>()
