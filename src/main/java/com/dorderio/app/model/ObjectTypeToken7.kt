/*
 * A TypeToken over Any, captured through subclassing instead of a runtime Class.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class ObjectTypeToken7() : TypeToken<Any>()
