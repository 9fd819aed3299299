/*
 * Gson type token capturing Any, so JSON is read without a fixed target class.
 */
package com.dorderio.dynamic

import com.google.gson.reflect.TypeToken

class SaveListenerObjectTypeToken : TypeToken<Any>()
