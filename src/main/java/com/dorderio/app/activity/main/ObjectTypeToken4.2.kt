package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

/**
 * Captures Any for Gson, which yields generic maps, lists or primitives.
 */
class ObjectTypeToken4 : TypeToken<Any>()
