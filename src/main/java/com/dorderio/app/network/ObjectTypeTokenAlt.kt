/*
 * Gson type token for Any, so JSON can be parsed without a fixed target type.
 */
package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

class ObjectTypeTokenAlt : TypeToken<Any>() {
}
