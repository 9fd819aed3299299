/*
 * Gson TypeToken subclass that captures the Any type for deserialization.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class ObjectTypeTokenOne : TypeToken<Any>()
