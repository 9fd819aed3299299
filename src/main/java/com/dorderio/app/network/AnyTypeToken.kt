/*
 * Gives Gson a TypeToken subclass that captures the type Any.
 */
package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

class AnyTypeToken : TypeToken<Any>()
