/*
 * Gson TypeToken subclass that captures Any as the target type for Gson.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class ObjectTypeTokenThree : TypeToken<Any>()
