/*
 * Gson type token that keeps List's String element type despite erasure.
 */
package com.dorderio.app

import com.google.gson.reflect.TypeToken

class StringListTypeToken : TypeToken<List<String>>() {
}
