/*
 * Gson type token for List<String>, declared the same way as StringListTypeToken.
 */
package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

class StringListTypeTokenAlt : TypeToken<List<String>>() {
}
