/*
 * Gson type token whose subclassing keeps the Set<String> argument past erasure.
 */
package com.dorderio.app.fragments.create

import com.google.gson.reflect.TypeToken

class StringSetTypeToken7 : TypeToken<Set<String>>()
