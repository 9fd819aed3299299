package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

/**
 * Gson parses into its generic Object form: maps, lists, strings, numbers.
 */
class ObjectTypeToken : TypeToken<Any?>()
