/*
 * Empty TypeToken subclass capturing Any, for Gson reading JSON without a fixed model type.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class DeleteObjectTypeToken : TypeToken<Any>()
