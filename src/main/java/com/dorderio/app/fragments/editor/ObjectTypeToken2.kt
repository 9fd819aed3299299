/*
 * Gson type token subclass that captures Any as its type argument.
 */
package com.dorderio.app.fragments.editor

import com.google.gson.reflect.TypeToken

internal class ObjectTypeToken2 : TypeToken<Any>()
