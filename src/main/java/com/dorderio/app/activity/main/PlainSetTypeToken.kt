/*
 * Gson type token that keeps the Set<SchedulePost> generic type for deserialization.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.SchedulePost
import com.google.gson.reflect.TypeToken

class PlainSetTypeToken : TypeToken<Set<SchedulePost>>()
