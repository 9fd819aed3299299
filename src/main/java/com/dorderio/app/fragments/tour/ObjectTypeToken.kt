/*
 * A Gson TypeToken subclass whose captured type argument is Any.
 */
package com.dorderio.app.fragments.tour

import com.google.gson.reflect.TypeToken

class ObjectTypeToken : TypeToken<Any>()
