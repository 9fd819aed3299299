/*
 * Captures Any for Gson; its type comes from the generic superclass declaration.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class ObjectTypeToken2() : TypeToken<Any>()
