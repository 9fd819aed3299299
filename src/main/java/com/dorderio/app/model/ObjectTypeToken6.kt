/*
 * Gson takes Any from this empty subclass's generic superclass to resolve the type.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class ObjectTypeToken6() : TypeToken<Any>()
