package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

/**
 * With Object as the target, Gson yields maps, lists, strings, numbers or booleans.
 */
class RawObjectTypeToken : TypeToken<Object?>() {}
