/*
 * An empty subclass; Gson resolves Any from the declared generic superclass here.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class ObjectTypeToken8() : TypeToken<Any>()
