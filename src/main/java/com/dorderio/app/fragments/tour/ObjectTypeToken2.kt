package com.dorderio.app.fragments.tour

import com.google.gson.reflect.TypeToken

/**
 * Gson type token for Any, so JSON parses without a fixed target class.
 */
class ObjectTypeToken2 : TypeToken<Any>()
