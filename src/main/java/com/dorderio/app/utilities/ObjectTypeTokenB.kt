/*
 * Gson type token for Any, declared as a class distinct from ObjectTypeTokenA.
 */
package com.dorderio.app.utilities

import com.google.gson.reflect.TypeToken

@Suppress("unused")
class ObjectTypeTokenB : TypeToken<Any>()
