package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

/**
 * Captures Any for Gson, giving untyped maps, lists or primitives.
 */
class ObjectTypeToken2 : TypeToken<Any>()
