package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

/**
 * Untyped token so the duplicate-key fallback can reparse JSON without the model.
 */
internal class ObjectTypeToken : TypeToken<Any>()
