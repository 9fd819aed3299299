/*
 * Subclassing Gson's TypeToken keeps the generic List<String> type available at runtime.
 */
package com.dorderio.app.fragments

import com.google.gson.reflect.TypeToken

internal class StringListTypeTokenB : TypeToken<List<String>>()
