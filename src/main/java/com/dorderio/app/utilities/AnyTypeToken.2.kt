package com.dorderio.app.utilities

/**
 * The subclass keeps the generic type at runtime for Gson.
 */
class AnyTypeToken : com.google.gson.reflect.TypeToken<Any>()
