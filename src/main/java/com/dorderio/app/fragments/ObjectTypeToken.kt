/*
 * Two Gson type tokens for Any: a class and a shared instance.
 */
package com.dorderio.app.fragments

import com.google.gson.reflect.TypeToken

class ObjectTypeToken : TypeToken<Any>()

val objectTypeToken = object : TypeToken<Any>(){}
