package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

/**
 * Captures Any for Gson, producing untyped maps, lists or primitives.
 */
class ObjectTypeToken3 : TypeToken<Any>()
