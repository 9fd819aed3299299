package com.dorderio.app.activity

import com.google.gson.reflect.TypeToken

/**
 * With Any, Gson yields maps, lists, strings, booleans or Doubles for numbers.
 */
class ObjectTypeToken : TypeToken<Any>()
