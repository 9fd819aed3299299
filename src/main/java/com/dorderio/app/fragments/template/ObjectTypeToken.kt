/*
 * Gson type token for Any, so JSON parses without a fixed model class.
 */
package com.dorderio.app.fragments.template

import com.google.gson.reflect.TypeToken

class ObjectTypeToken : TypeToken<Any>()
