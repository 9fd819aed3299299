/*
 * An empty subclass that captures Any as a Gson TypeToken type argument.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class ObjectTypeToken1() : TypeToken<Any>()
