/*
 * Captures the Margins type so Gson can deserialize JSON into it.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Margins
import com.google.gson.reflect.TypeToken

class MarginsTypeToken : TypeToken<Margins>()
