/*
 * Gson type token describing Set<String>, used to parse the languages array.
 */
package com.dorderio.app

import com.google.gson.reflect.TypeToken

class StringSetTypeToken : TypeToken<Set<String>>()
