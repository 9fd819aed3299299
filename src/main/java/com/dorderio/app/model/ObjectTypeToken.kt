/*
 * Captures Any as a Gson TypeToken, so its type resolves to Object.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class ObjectTypeToken : TypeToken<Any>()
