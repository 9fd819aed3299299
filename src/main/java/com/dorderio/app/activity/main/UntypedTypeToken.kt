/*
 * Gson type token for Any, where the empty subclass lets Gson capture the type argument.
 */
package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

internal class UntypedTypeToken : TypeToken<Any>()
