package com.dorderio.app.activity

import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps the type argument readable by Gson at runtime despite generic erasure.
 */
class ObjectTypeToken : TypeToken<Any>()
