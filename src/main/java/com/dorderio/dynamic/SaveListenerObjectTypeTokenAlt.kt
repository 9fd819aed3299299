/*
 * Gson type token capturing Any, the same type as SaveListenerObjectTypeToken.
 */
package com.dorderio.dynamic

import com.google.gson.reflect.TypeToken

class SaveListenerObjectTypeTokenAlt : TypeToken<Any>()
