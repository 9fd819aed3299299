package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

/**
 * The subclass keeps List<String> at runtime, since generic type arguments are erased.
 */
class StringListTypeToken : TypeToken<List<String>>()
