/*
 * Gson type token for Any, for reading JSON without a concrete target type.
 */
package com.dorderio.app.utilities

import com.google.gson.reflect.TypeToken

class AnyTypeToken : TypeToken<Any>()
