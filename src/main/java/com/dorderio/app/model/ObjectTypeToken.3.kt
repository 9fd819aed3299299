package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps Any as the type argument, which Gson reads at runtime.
 */
class ObjectTypeToken : TypeToken<Any>()
