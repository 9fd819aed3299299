/*
 * A Gson type token for Any, so Gson parses JSON into generic maps, lists and primitives.
 */
package com.dorderio.app.fragments

import com.google.gson.reflect.TypeToken

internal class ShowOptionsAnyTypeToken : TypeToken<Any>()
