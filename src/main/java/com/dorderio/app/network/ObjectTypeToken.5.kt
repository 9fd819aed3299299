package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps the type argument readable at runtime despite erasure.
 */
class ObjectTypeToken : TypeToken<Any>() {
}
