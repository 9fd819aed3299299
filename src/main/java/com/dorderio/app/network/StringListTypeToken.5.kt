package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

/**
 * The subclass keeps the List<String> type at runtime for Gson despite generic erasure.
 */
class StringListTypeToken : TypeToken<List<String>>()
