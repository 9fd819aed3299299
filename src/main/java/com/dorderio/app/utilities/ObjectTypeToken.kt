/*
 * Gson TypeToken capturing the nullable Any type, identical to AnyObjectTypeToken.
 */
package com.dorderio.app.utilities

import com.google.gson.reflect.TypeToken

class ObjectTypeToken : TypeToken<Any?>()
