/*
 * Subclassing TypeToken keeps the Any type argument visible to Gson at runtime.
 */
package com.dorderio.app.widget

import com.google.gson.reflect.TypeToken

class ObjectTypeToken : TypeToken<Any>()
