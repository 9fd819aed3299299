/*
 * Subclassing TypeToken records Any as the type Gson resolves at runtime.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class ObjectTypeToken5() : TypeToken<Any>()
