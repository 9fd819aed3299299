/*
 * Another Gson type token for Any, yielding untyped maps, lists or primitives.
 */
package com.dorderio.app

import com.google.gson.reflect.TypeToken

class ObjectTypeTokenC : TypeToken<Any>() {
}
