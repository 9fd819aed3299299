/*
 * Tells Gson to read JSON as Any, which yields its generic maps and lists.
 */
package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

class RawObjectTypeToken : TypeToken<Any>()
