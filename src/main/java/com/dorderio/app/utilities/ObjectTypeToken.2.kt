package com.dorderio.app.utilities

import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps Any as the type Gson reads, so JSON becomes maps, lists, strings, numbers.
 */
class ObjectTypeToken : TypeToken<Any>()
