/*
 * Gives Gson the full Collection<String> type, which erasure would otherwise hide.
 */
package com.dorderio.app.network

import com.google.gson.reflect.TypeToken

class CollectionTypeToken : TypeToken<Collection<String>>()
