package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

/**
 * The subclass keeps the type argument through erasure so Gson can read it.
 */
class ObjectTypeToken : TypeToken<Any>()
