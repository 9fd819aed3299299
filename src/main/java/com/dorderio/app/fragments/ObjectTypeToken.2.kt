package com.dorderio.app.fragments

import com.google.gson.reflect.TypeToken

/**
 * Subclassing lets Gson read the type argument at runtime, here Any?.
 */
internal class ObjectTypeToken : TypeToken<Any?>()
