package com.dorderio.app.fragments

import com.google.gson.reflect.TypeToken

/**
 * Subclass keeps List<String> at runtime for Gson despite type erasure.
 */
internal class StringListTypeToken : TypeToken<List<String>>()
