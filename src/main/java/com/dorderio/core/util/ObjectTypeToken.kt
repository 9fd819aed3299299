/*
 * Gson type token for Any, so parsed JSON becomes maps, lists and primitives.
 */
package com.dorderio.core.util

import com.google.gson.reflect.TypeToken

class ObjectTypeToken : TypeToken<Any>()
