package com.dorderio.app.utilities

import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps List<String> in the superclass, so Gson can read it at runtime.
 */
class StringListTypeToken2 : TypeToken<List<String>>()
