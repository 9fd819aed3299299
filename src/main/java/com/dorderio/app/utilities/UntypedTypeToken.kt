/*
 * Gives Gson an Any type token, so JSON parses into plain maps, lists and primitives.
 */
package com.dorderio.app.utilities

import com.google.gson.reflect.TypeToken

class UntypedTypeToken : TypeToken<Any>()
