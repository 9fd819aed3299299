/*
 * Gson TypeToken subclass that keeps the List<String> type argument for deserialization.
 */
package com.dorderio.app.model

import com.google.gson.reflect.TypeToken

class ProjectStringListToken : TypeToken<List<String>>()
