/*
 * Gson type token whose captured type is Any, seen as Object.
 */
package com.dorderio.app.fragments.create

import com.google.gson.reflect.TypeToken

class ObjectTypeToken7 : TypeToken<Any>()
