/*
 * Gson TypeToken subclass whose captured type is Kotlin Any, which is Object at runtime.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class EditorElementAnyTypeToken : TypeToken<Any>()
