package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

/**
 * A Gson type token for Any, captured by subclassing.
 */
class ObjectTypeToken : TypeToken<Any>()
