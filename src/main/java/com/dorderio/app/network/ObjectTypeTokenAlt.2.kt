package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

/**
 * Captures Any, so Gson returns plain maps, lists and primitives.
 */
class ObjectTypeTokenAlt : TypeToken<Any>()
