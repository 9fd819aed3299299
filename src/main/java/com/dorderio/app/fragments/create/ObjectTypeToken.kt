/*
 * Gson type token whose captured generic type is Any.
 */
package com.dorderio.app.fragments.create

import com.google.gson.reflect.TypeToken

class ObjectTypeToken : TypeToken<Any>()
