/*
 * Gson reads the Any argument from this subclass's generic superclass at runtime.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class ObjectTypeToken3() : TypeToken<Any>()
