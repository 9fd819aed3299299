package com.dorderio.app.utilities

import com.google.gson.reflect.TypeToken

/**
 * Lets Gson parse JSON into generic structures without binding it to a model class.
 */
class ObjectTypeToken : TypeToken<Any>()
