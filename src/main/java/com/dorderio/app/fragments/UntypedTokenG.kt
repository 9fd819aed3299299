/*
 * Captures Any as a Gson type, so parsed JSON stays in generic maps and lists.
 */
package com.dorderio.app.fragments

import com.google.gson.reflect.TypeToken

class UntypedTokenG : TypeToken<Any>()
