package com.dorderio.app.fragments.tour

import com.google.gson.reflect.TypeToken

/**
 * Subclass keeps the Any type argument readable by Gson through reflection.
 */
class ObjectTypeToken : TypeToken<Any>()
