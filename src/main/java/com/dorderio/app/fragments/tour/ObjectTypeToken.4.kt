package com.dorderio.app.fragments.tour

import com.google.gson.reflect.TypeToken

/**
 * Subclassing lets Gson read the type argument at runtime.
 */
class ObjectTypeToken : TypeToken<Any>()
