package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

/**
 * Captures Any, so Gson chooses maps, lists or primitives from the JSON shape.
 */
class ObjectTypeToken : TypeToken<Any>()
