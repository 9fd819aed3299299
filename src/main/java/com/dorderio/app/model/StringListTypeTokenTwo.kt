/*
 * Gson TypeToken subclass that captures List<String> for (de)serialization calls.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class StringListTypeTokenTwo : TypeToken<List<String>>()
