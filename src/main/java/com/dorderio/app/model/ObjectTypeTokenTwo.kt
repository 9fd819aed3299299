/*
 * Gson TypeToken subclass that captures the Any type for Gson parsing.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class ObjectTypeTokenTwo : TypeToken<Any>()
