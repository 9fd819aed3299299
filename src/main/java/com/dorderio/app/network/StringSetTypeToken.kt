/*
 * Subclasses TypeToken so Gson sees the full Set<String> type at runtime.
 */
package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

class StringSetTypeToken : TypeToken<Set<String>>()
