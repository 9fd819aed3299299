package com.dorderio.app.fragments.create

import com.google.gson.reflect.TypeToken

/**
 * Gson's TypeToken constructor is protected, so a subclass is needed to capture the Any type.
 */
class ObjectTypeToken : TypeToken<Any>() {}
