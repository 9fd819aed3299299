package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

/**
 * Makes Gson parse into generic maps, lists and primitives.
 */
class ObjectTypeToken : TypeToken<Any>()
