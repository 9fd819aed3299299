package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

/**
 * The subclass keeps List<String> in its signature for Gson to read.
 */
class StringListTypeToken2 : TypeToken<List<String>>()
