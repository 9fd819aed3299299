package com.dorderio.app.utilities

import com.google.gson.reflect.TypeToken

/**
 * The subclass keeps List<String> at runtime for Gson despite erasure.
 */
class StringListTypeToken : TypeToken<List<String>>()
