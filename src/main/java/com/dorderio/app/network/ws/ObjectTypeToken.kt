/*
 * Gson type token that captures Any as the target type.
 */
package com.dorderio.app.network.ws

import com.google.gson.reflect.TypeToken

class ObjectTypeToken : TypeToken<Any>()
