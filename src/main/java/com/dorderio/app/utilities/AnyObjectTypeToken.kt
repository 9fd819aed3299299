/*
 * Gson TypeToken subclass whose generic superclass records the nullable Any type at runtime.
 */
package com.dorderio.app.utilities

import com.google.gson.reflect.TypeToken

class AnyObjectTypeToken : TypeToken<Any?>()
