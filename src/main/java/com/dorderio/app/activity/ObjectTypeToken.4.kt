package com.dorderio.app.activity

import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps the Any type argument available to Gson at runtime.
 */
internal class ObjectTypeToken : TypeToken<Any>()
