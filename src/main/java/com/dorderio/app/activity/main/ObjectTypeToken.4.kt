package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

/**
 * With Any, Gson yields maps, lists, strings, booleans and Double numbers.
 */
class ObjectTypeToken : TypeToken<Any>()
