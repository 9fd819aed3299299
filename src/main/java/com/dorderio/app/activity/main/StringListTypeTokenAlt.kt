/*
 * A second Gson TypeToken subclass that also captures List<String>.
 */
package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

class StringListTypeTokenAlt : TypeToken<List<String>>()
