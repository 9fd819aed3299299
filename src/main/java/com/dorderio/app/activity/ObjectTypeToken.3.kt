package com.dorderio.app.activity

import com.google.gson.reflect.TypeToken

/**
 * Subclassing TypeToken keeps the type argument Any available to Gson at runtime.
 */
internal class ObjectTypeToken : TypeToken<Any>()
