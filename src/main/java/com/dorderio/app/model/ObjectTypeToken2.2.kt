package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps the type argument at runtime; Any makes Gson build plain maps, lists or
 * primitives.
 */
class ObjectTypeToken2 : TypeToken<Any>()
