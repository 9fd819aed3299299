/*
 * Gson TypeToken subclass that captures the type Any at runtime.
 */
package com.dorderio.app.fragments.create

import com.google.gson.reflect.TypeToken

class GenericObjectTypeToken : TypeToken<Any>()
