/*
 * Gives Gson the type Any through a TypeToken subclass for parsing.
 */
package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

class ObjectTypeToken3 : TypeToken<Any>()
