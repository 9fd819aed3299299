package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

/**
 * Captures Any, so Gson yields its default maps, lists, strings and numbers.
 */
class ObjectTypeToken4 : TypeToken<Any>()
