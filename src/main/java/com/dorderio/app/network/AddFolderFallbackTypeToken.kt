/*
 * Gson type token for Any, used to parse folder JSON generically.
 */
package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

internal class AddFolderFallbackTypeToken : TypeToken<Any>()
