/*
 * Gson type token for parsing JSON into untyped objects.
 */
package com.dorderio.app

import com.google.gson.reflect.TypeToken

class ObjectTypeToken : TypeToken<Any>()
