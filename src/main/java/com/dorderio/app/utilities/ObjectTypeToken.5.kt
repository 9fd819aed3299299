package com.dorderio.app.utilities

import com.google.gson.reflect.TypeToken

/**
 * Parses into untyped maps and lists; a later duplicate key overwrites the earlier one.
 */
class ObjectTypeToken : TypeToken<Any>()
