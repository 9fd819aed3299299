/*
 * An empty Gson TypeToken subclass whose captured type argument is simply Any.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class ObjectTypeToken4() : TypeToken<Any>()
