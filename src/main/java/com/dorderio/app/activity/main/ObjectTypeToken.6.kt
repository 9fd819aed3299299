package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

/**
 * Subclass captures Any for Gson, which then yields maps, lists or primitives.
 */
class ObjectTypeToken : TypeToken<Any>()
