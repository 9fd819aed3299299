package com.dorderio.app.activity.main

import com.dorderio.app.model.SchedulePost
import com.google.gson.reflect.TypeToken

// MutableSet keeps the element type invariant in the generic signature
class SetTypeToken2 : TypeToken<MutableSet<SchedulePost>>()
