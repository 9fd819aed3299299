package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

/**
 * The subclass keeps the type argument readable by Gson at runtime despite erasure.
 */
class ObjectTypeToken : TypeToken<Any>()
