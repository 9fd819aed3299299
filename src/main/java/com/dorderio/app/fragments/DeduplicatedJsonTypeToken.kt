/*
 * Captures the generic type Any for Gson, used by parseFolder's duplicate-key retry.
 */
package com.dorderio.app.fragments

import com.google.gson.reflect.TypeToken

class DeduplicatedJsonTypeToken : TypeToken<Any>()
