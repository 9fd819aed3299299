package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

/**
 * With Any, Gson builds maps, lists, numbers, strings or booleans from JSON.
 */
class ObjectTypeToken : TypeToken<Any>()
