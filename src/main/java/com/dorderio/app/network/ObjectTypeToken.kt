package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

/**
 * Gson type token for an arbitrary object.
 */
class ObjectTypeToken : TypeToken<Any>()
