package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps the type at runtime; Gson then picks its own representation for untyped JSON.
 */
class ObjectTypeToken : TypeToken<Any?>()
