package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

/**
 * A [TypeToken] for parsing a JSON string to [Any].
 */
class RawObjectTypeToken : TypeToken<Any?>()
