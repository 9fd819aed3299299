package com.dorderio.app.utilities

import com.google.gson.reflect.TypeToken

/**
 * Gson type token for parsing into untyped Any values.
 */
class ObjectTypeToken : TypeToken<Any>()
