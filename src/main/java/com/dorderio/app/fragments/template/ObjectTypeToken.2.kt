package com.dorderio.app.fragments.template

import com.google.gson.reflect.TypeToken

/**
 * An anonymous subclass captures the type argument at runtime for Gson.
 */
private val objectTypeToken = object : TypeToken<Any>() {}
