package com.dorderio.app.activity

import com.google.gson.reflect.TypeToken

/**
 * Gson type token for Any, so JSON parses into untyped maps, lists or primitives.
 */
class ObjectTypeToken: TypeToken<Any>()
