/*
 * Gives Gson a TypeToken for type Any, captured by subclassing.
 */
package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

class ObjectTypeTokenC : TypeToken<Any>()
