package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps Any as a type argument that Gson reads reflectively.
 */
class ObjectTypeToken : TypeToken<Any>()
