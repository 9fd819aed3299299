package com.dorderio.app.fragments.tour

import com.google.gson.reflect.TypeToken

/**
 * Any maps to Object, so Gson returns its default maps, lists and primitives.
 */
class ObjectTypeToken : TypeToken<Any>()
