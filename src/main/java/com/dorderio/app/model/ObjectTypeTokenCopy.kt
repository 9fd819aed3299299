/*
 * Another Gson TypeToken subclass capturing Any, which resolves to Object.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class ObjectTypeTokenCopy : TypeToken<Any>()
